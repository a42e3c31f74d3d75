/*
 * Records one stretch of work on a named project as statements through the concept editor and
 * keeps the resource blocks that fall into it. The editor constructor writes the project node
 * once, then links a new project-block node keyed by the begin time and stores that begin date.
 * After that, addResourceBlock and the date setters add more statements against the same block
 * node, but only when an editor is present. The no-argument constructor leaves every field null,
 * so it can only hold dates and blocks in memory.
 */
package at.ixdavan.knowcenter.knowself.server.blockcomposer;

import at.ixdavan.knowcenter.knowse.api.ConceptEditor;
import at.ixdavan.knowcenter.knowse.api.Literal;
import at.ixdavan.knowcenter.knowse.api.URI;
import at.ixdavan.knowcenter.knowse.api.URIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

public class ProjectBlock {
	private ConceptEditor mEditor = null;
	
	private Date mBeginDate = null;
	private Date mEndDate = null;
	private ArrayList<ResourceBlock> mResourceBlocks = new ArrayList<ResourceBlock>();
	private String mProject = null;
	
	private URI mAbstractProjectURI = null;
	private URI mProjectURI = null;
	private URI mProjectBlockURI = null;
		
	private URI mHasProjectURI = null;
	private URI mHasNameURI = null;
	private URI mHasResourceBlockURI = null;
	private URI mHasBeginDateURI = null;
	private URI mHasEndDateURI = null;
	private URI mHasProjectBlockURI = null;
	

	
	public ProjectBlock(){
		
	}
	public ProjectBlock(ConceptEditor editor, Date beginDate, String project) throws Exception{
		mEditor = editor;
		mBeginDate = beginDate;
		mProject = project;
		
		mAbstractProjectURI = URIFactory.createURI("http://www.dyonipos.at/rdf#project");
		// URL-encoded, as application names are, so "Phone call" gives "project:Phone+call".
		mProjectURI = URIFactory.createURI("http://www.dyonipos.at/rdf#project:" + URLEncoder.encode(mProject, "UTF-8"));
		// The block URI depends only on the begin time, so a begin of 1000 ms gives
		// "projectBlock:1000" whatever the project is.
		mProjectBlockURI = URIFactory.createURI("http://www.dyonipos.at/rdf#projectBlock:" + mBeginDate.getTime());
	
		mHasProjectURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasProject");
		mHasNameURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasName");
		mHasBeginDateURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasBeginDate");
		mHasResourceBlockURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasResourceBlock");
		mHasEndDateURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasEndDate");
		mHasProjectBlockURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasProjectBlock");
		
		// The project node and its name are written only when no statement has the project URI as
		// subject yet, so later blocks of the same project reuse that node.
		if(!mEditor.hasStatement(mProjectURI, null, null, null)){
			mEditor.addStatement(mAbstractProjectURI, mHasProjectURI, mProjectURI);
			mEditor.addStatement(mProjectURI, mHasNameURI, new Literal(mProject), null);
		}	
		// Every block is linked from its project, whether or not the project node was just
		// created.
		mEditor.addStatement(mProjectURI, mHasProjectBlockURI, mProjectBlockURI);
		mEditor.addStatement(mProjectBlockURI, mHasBeginDateURI, new Literal(mBeginDate.getTime()), null);
	}
	
	/**
	 * The block is always appended to the list; the linking statement is written only when an
	 * editor is set.
	 */
	public void addResourceBlock(ResourceBlock resourceBlock) throws Exception{
		mResourceBlocks.add(resourceBlock);

		if(mEditor != null){
			mEditor.addStatement(mProjectBlockURI, mHasResourceBlockURI, resourceBlock.getResourceBlockURI());
		}
	}
	/**
	 * Throws IndexOutOfBoundsException while no resource block has been added.
	 */
	public ResourceBlock getLastResourceBlock(){
		return mResourceBlocks.get(mResourceBlocks.size()-1);
	}
	/**
	 * Returns the internal list itself, so changes the caller makes show up in this block.
	 */
	public ArrayList<ResourceBlock> getResourceBlocks(){
		return mResourceBlocks;
	}
	 public Date getBeginDate() {
		 return mBeginDate;
	 }
	 public void setBeginDate(Date beginDate) throws Exception{
		 mBeginDate = beginDate;

		if(mEditor != null){
			 mEditor.addStatement(mProjectBlockURI, mHasBeginDateURI, new Literal(mBeginDate.getTime()), null);
		 }
	 }
	 public Date getEndDate() {
		 return mEndDate;
	 }
	 /**
	  * With an editor set, a null date throws NullPointerException at getTime after the field is
	  * already assigned.
	  */
	 public void setEndDate(Date endDate) throws Exception{
		 mEndDate = endDate;
		
		if(mEditor != null){
			 mEditor.addStatement(mProjectBlockURI, mHasEndDateURI, new Literal(mEndDate.getTime()), null);
		}
	 }
	 public URI getProjectBlockURI() {
		 return mProjectBlockURI;
	 }
	 public String getProject() {
		 return mProject;
	 }
}
