package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource.filters;

import java.util.ArrayList;
import java.util.Collections;

public class KCIQRFilter extends KCAbstractFilter {

	
	protected double q1Position = 0.25;
	protected double q3Position = 0.75;
	
    @Override
    public boolean isValid(Integer value) {
    	
    	/* calculate upper boundary, Q3 + IQR, and reject value if it > boundary 
    	 *  */ 
    	Integer q3Value = this.quantile(this.q3Position);
    	Integer iqrValue = this.iqr();
    	
    	// No lower bound is checked; small values always pass.
    	return (value <= q3Value + iqrValue);
    	
        
    }
    
    
    @Override
    public void setData(ArrayList<Integer> data) {
      
    	//create a copy of the data and sort it in ascending order
    	this.data = 	(ArrayList<Integer>) data.clone();
    	Collections.sort(this.data);
    	
        
    }
    
    protected Integer median () {
    	return this.quantile(0.5);
    }
    
    
    /* Value of a single quantile  
     *  expects relative position of the quantile in [0..1]
     */
    protected Integer quantile (final double q) {
    	
    	int length = this.data.size();
    	
    	if (length > 0){
    		// Index is floor(size*q): 10 values, q 0.75 gives index 7. q must stay below 1, or the
    		// index runs past the end.
    		double position = (length * q);
    		return this.data.get((int) position);
    	}
    	
    	// Empty data yields 0 for every quantile, so isValid then accepts only values up to 0.
    	return 0;
    	
    }
    
    
    protected Integer iqr ()  {
    	 
    	
    	Integer q1Value = this.quantile(this.q1Position);
    	Integer q3Value = this.quantile(this.q3Position); 
    	
    	
    	/* interquartile is defined as IQR = Q3-Q1 = 75th percentile - 25th percentile
    	 *  
    	 */
    	return (q3Value - q1Value);
    	
    	
    } 
    
    
}
