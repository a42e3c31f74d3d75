package at.ixdavan.knowcenter.knowself.server.blockcomposer;

import at.ixdavan.knowcenter.knowse.api.ConceptEditor;
import at.ixdavan.knowcenter.knowse.api.Literal;
import at.ixdavan.knowcenter.knowse.api.URI;
import at.ixdavan.knowcenter.knowse.api.URIFactory;

import java.awt.Color;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Represents a time block during which a given application was used and stores it as statements
 * through the concept editor.
 */
public class ApplicationBlock {
	
	private ConceptEditor mEditor = null;
	
	private String mApplicationName = null;
	private Date mBeginDate = null;
	private Date mEndDate = null;
	
	private ResourceBlock mCurrentResourceBlock = null;
	private ArrayList<ResourceBlock> mResourceBlocks = new ArrayList<ResourceBlock>();
	
	private URI mAbstractApplicationURI;
	private URI mApplicationURI;
	private URI mAppBlockURI;
	
	private URI mHasApplication;
	private URI mHasNameURI;
	private URI mHasColorURI;
	private URI mHasAppBlockURI;
	private URI mHasBeginDateURI;
	private URI mHasEndDateURI;
	private URI mHasResourceBlockURI;
	 
	public ApplicationBlock(ConceptEditor editor, String applicationName, Date beginDate) throws Exception{
		mEditor = editor;
		mApplicationName = applicationName;
		mBeginDate = beginDate;
		
		// The name is URL-encoded in the URIs, so a name such as "Microsoft Word" gives
		// "application-Microsoft+Word".
		String encodedApplicationName = URLEncoder.encode(mApplicationName, "UTF-8");
		mAbstractApplicationURI = URIFactory.createURI("http://www.dyonipos.at/rdf#application");
		mApplicationURI = URIFactory.createURI("http://www.dyonipos.at/rdf#application-" + encodedApplicationName);
		// The block URI ends in "appBlock-<name>-<begin millis>", e.g. name "word" and begin 1000
		// give "appBlock-word-1000". Two blocks of the same application that start in the same
		// millisecond therefore share one URI.
		mAppBlockURI = URIFactory.createURI("http://www.dyonipos.at/rdf#appBlock-" + encodedApplicationName + "-" + mBeginDate.getTime());
		
		mHasApplication = URIFactory.createURI("http://www.dyonipos.at/rdf#hasApplication");
		mHasAppBlockURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasAppBlock");
		mHasNameURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasName");
		mHasColorURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasColor");
		mHasBeginDateURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasBeginDate");
		mHasEndDateURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasEndDate");
		mHasResourceBlockURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasResourceBlock");
		
		// The abstract-application link, the name and the color are written only the first time
		// this application URI appears in the store, so an application keeps its first color
		// across all later blocks. The block link and begin date below are written on every
		// construction.
		if(!mEditor.hasStatement(mApplicationURI, null, null, null)){
			mEditor.addStatement(mAbstractApplicationURI, mHasApplication, mApplicationURI);
			mEditor.addStatement(mApplicationURI, mHasNameURI, new Literal(mApplicationName), null);
			
			// create color of an application block
			Random rand = new Random();
			// Each component is a float in [0, 1), so the color is picked anew for every
			// application and differs between runs.
			Color randomColor = new Color(rand.nextFloat(), rand.nextFloat(), rand.nextFloat());
		
			// get hex number of color (Hex must be without alpha channel!)
			String color = String.format("%06x", randomColor.getRGB() & 0x00ffffff);
			
			mEditor.addStatement(mApplicationURI, mHasColorURI, new Literal(color), null);
		}
		mEditor.addStatement(mApplicationURI, mHasAppBlockURI, mAppBlockURI);
		mEditor.addStatement(mAppBlockURI, mHasBeginDateURI, new Literal(mBeginDate.getTime()), null);
	}
	/**
	 * Get the resource block which belongs to this application block
	 * @return the current resource block
	 */
	public ResourceBlock getResourceBlock(){
		return mCurrentResourceBlock;
	}
	/**
	 * Set the current resource block of this application block
	 * @param resourceBlock the current resource block
	 */
	public void setResourceBlock(ResourceBlock resourceBlock){
		mCurrentResourceBlock = resourceBlock;
	}
	/**
	 * Adds another resource block to this application block 
	 * @param resourceBlock the resource block to add
	 * @throws Exception 
	 */
	public void addResourceBlock(ResourceBlock resourceBlock) throws Exception {
		mResourceBlocks.add(resourceBlock);
		
		// if there's an current resource block, offset the end date
		if(mCurrentResourceBlock != null){
			// take over the end date of the previous resource block
			setEndDate(mCurrentResourceBlock.getEndDate());
		}
		mCurrentResourceBlock = resourceBlock;
		
		// The editor is null only after the no-argument constructor. In that case only the
		// in-memory fields change.
		if(mEditor != null){
			mEditor.addStatement(mAppBlockURI, mHasResourceBlockURI, resourceBlock.getResourceBlockURI());
		}
	}
	/**
	 * Get the name of the application represented by this object
	 * @return the name of the application
	 */
	public String getApplicationName() {
		return mApplicationName;
	}
	/**
	 * Set the name of the application represented by this object
	 * @param applicationName the name of the application
	 * @throws Exception 
	 */
	public void setApplicationName(String applicationName) throws Exception {
		mApplicationName = applicationName;
		
		if(mEditor != null){
			// Unlike the constructor, which names the application URI, this attaches the name to
			// the block URI.
			mEditor.addStatement(mAppBlockURI, mHasNameURI, new Literal(applicationName), null);
		}
	}
	/**
	 * Get the timestamp in milliseconds of the begin of an app block
	 * @return a date object with the start date of the block
	 */	
	public Date getBeginDate() {
		return mBeginDate;
	}
	/**
	 * Set the timestamp in milliseconds of the begin of an app block
	 * @param beginDate a string with the start timestamp of the block in milliseconds
	 */
	public void setBeginDate(String beginDate) throws Exception {
		// parse as double so that exponent notation is accepted as well, then cast to long
		mBeginDate = new Date((long)Double.parseDouble(beginDate));
		
		if(mEditor != null){
			mEditor.addStatement(mAppBlockURI, mHasBeginDateURI, new Literal(mBeginDate.getTime()), null);
		}
	}
	/**
	 * Get the timestamp in milliseconds of the end of an app block
	 * @return a date object with the end date of the block
	 */
	public Date getEndDate() {
		return mEndDate;
	}
	/**
	 * Set the timestamp in milliseconds of the end of an app block
	 * @param endDate a string with the end timestamp of the block in milliseconds
	 */
	public void setEndDate(String endDate) throws Exception {
		// parse as double so that exponent notation is accepted as well, then cast to long
		mEndDate = new Date((long)Double.parseDouble(endDate));
		
		if(mEditor != null){
			mEditor.addStatement(mAppBlockURI, mHasEndDateURI, new Literal(mEndDate.getTime()), null);
		}
	}
	/**
	 * Set the timestamp in milliseconds of the end of an app block
	 * @param endDate a date object with the end date of the block
	 * @throws Exception 
	 */
	public void setEndDate(Date endDate) throws Exception {
		mEndDate = endDate;
		
		if(mEditor != null){
			mEditor.addStatement(mAppBlockURI, mHasEndDateURI, new Literal(mEndDate.getTime()), null);
		}
	}
	
	/**
	 * Get the duration of the application block in milliseconds
	 * @return a long with the duration in ms
	 */
	public Long getDuration() {
		// A block without an end date reports 0 rather than elapsed time. With begin 1000 and end
		// 4500 the duration is 3500 ms.
		if(mEndDate == null){
			return 0L;
		}
		return mEndDate.getTime()  - mBeginDate.getTime();
	}
	
	@Override
	public String toString(){
		return mApplicationName + " - from: " + mBeginDate + " to: " + mEndDate;
	}

	/**
	 * Leaves the editor and all URIs null, so setters change fields only and write no statements.
	 */
	public ApplicationBlock() {
		super();
	}
}
