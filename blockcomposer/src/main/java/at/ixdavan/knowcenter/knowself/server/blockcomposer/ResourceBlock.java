/*
 * Represents the use of one window title over a time span, kept both in fields and as statements
 * through the concept editor. The first constructor creates a new block node and writes its class
 * link, its title and its begin date. The URI constructor does the reverse: it rebuilds an
 * existing block by reading that node's statements back. The window-title, begin-date and end-date
 * setters write a statement only when an editor is set, so a block made with the no-argument
 * constructor changes its fields only. ApplicationBlock and ProjectBlock link to a block through
 * getResourceBlockURI.
 */
package at.ixdavan.knowcenter.knowself.server.blockcomposer;

import at.ixdavan.knowcenter.knowse.api.ConceptEditor;
import at.ixdavan.knowcenter.knowse.api.Literal;
import at.ixdavan.knowcenter.knowse.api.Statement;
import at.ixdavan.knowcenter.knowse.api.URI;
import at.ixdavan.knowcenter.knowse.api.URIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.restlet.engine.util.Base64;

/**
 * Represents a time block during which a given window (resource) was used and stores it as statements
 * through the concept editor.
 */
public class ResourceBlock {
	public final static String PATH = "/Mirror/";
	public final static String SAMPLE_PATH = PATH + "Classifier/";
	
	private ConceptEditor mEditor = null;
	
	private String mProject = null;
	private String mWindowTitle = null;
	private String mPath = null;
	
	private Date mBeginDate = null;
	private Date mEndDate = null;
	
	private URI mResourceBlockURI;
	private URI mHasWindowTitleURI;
	private URI mHasBeginDateURI;
	private URI mHasEndDateURI;

	public ResourceBlock(ConceptEditor editor, String project, String windowTitle, Date beginDate, String path) throws Exception {
		mEditor = editor;
		mWindowTitle = windowTitle;
		mBeginDate = beginDate;
		mPath = path;
		mProject = project;
		
		// encode resource block title because of all the special 
		// characters that can appear in paths etc
		String encodedWindowTitle = Base64.encode(mWindowTitle.getBytes(), false);
		
		// Base64 has "+", "/" and "=", so it is URL-encoded as well, and the begin millis follow
		// with no separator: title "ab" gives "YWI=", then "YWI%3D", then
		// "resourceBlock-YWI%3D1000" for a begin of 1000 ms.
		mResourceBlockURI = URIFactory.createURI("http://www.dyonipos.at/rdf#resourceBlock-" + URLEncoder.encode(encodedWindowTitle, "UTF-8") + mBeginDate.getTime());
		
		mHasWindowTitleURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasWindowTitle");
		mHasBeginDateURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasBeginDate");
		mHasEndDateURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasEndDate");
		
		URI abstractResourceBlock = URIFactory.createURI("http://www.dyonipos.at/rdf#AbstractResourceBlock");
		URI subClassOfURI = URIFactory.createURI("http://www.dyonipos.at/rdf#subClassOf");
		// The new block is the object of a subClassOf statement whose subject is
		// AbstractResourceBlock.
		mEditor.addStatement(abstractResourceBlock, subClassOfURI, mResourceBlockURI);
		
		mEditor.addStatement(mResourceBlockURI, mHasWindowTitleURI, new Literal(mWindowTitle), null);
		mEditor.addStatement(mResourceBlockURI, mHasBeginDateURI, new Literal(mBeginDate.getTime()), null);
	}
	
	public ResourceBlock() {

	}
	/**
	 * Rebuilds a block from its stored statements. The block URI, begin date, end date and window
	 * title are restored; project and path stay null.
	 */
	public ResourceBlock(ConceptEditor editor, URI resourceBlockURI) throws Exception {
		mEditor = editor;
		mResourceBlockURI = resourceBlockURI;
		
		mHasWindowTitleURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasWindowTitle");
		mHasBeginDateURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasBeginDate");
		mHasEndDateURI = URIFactory.createURI("http://www.dyonipos.at/rdf#hasEndDate");
		
		// Every statement with this block as subject is read, and predicates are matched
		// case-insensitively against the three known ones; others are ignored. If one predicate
		// occurs more than once, the last in the returned order wins.
		ArrayList<Statement> resourceBlockStatements = mEditor.getStatement(resourceBlockURI, null, null, null);
		
		for(Statement statement : resourceBlockStatements){
			String predicate = statement.getPredicate().toString();
			if(predicate.equalsIgnoreCase(mHasBeginDateURI.toString())){
				// The number is the literal's label, e.g. 1000.0.
				mBeginDate = new Date((long)Double.parseDouble(statement.getObject().toString()));
			} else if(predicate.equalsIgnoreCase(mHasEndDateURI.toString())){
				// The end date is parsed the same way as the begin date, so the label "2500.0"
				// gives Date(2500).
				mEndDate = new Date((long)Double.parseDouble(statement.getObject().toString()));
			} else if(predicate.equalsIgnoreCase(mHasWindowTitleURI.toString())){
				// The title is the literal's label, as the dates are.
				mWindowTitle = statement.getObject().toString();
			}
		}
	}

	public String getProject() {
		return mProject;
	}

	/**
	 * Unlike the other setters, this writes no statement, so the project is never stored through
	 * the editor.
	 */
	public void setProject(String project) {
		this.mProject = project;
	}

	public String getWindowTitle() {
		return mWindowTitle;
	}

	public void setWindowTitle(String windowTitle) throws Exception {
		mWindowTitle = windowTitle;
		
		if(mEditor != null){
			mEditor.addStatement(mResourceBlockURI, mHasWindowTitleURI, new Literal(mWindowTitle), null);
		}
	}

	public Date getBeginDate() {
		return mBeginDate;
	}

	public void setBeginDate(Date beginDate) throws Exception {
		mBeginDate = beginDate;
		
		if(mEditor != null){
			mEditor.addStatement(mResourceBlockURI, mHasBeginDateURI, new Literal(mBeginDate.getTime()), null);
		}
	}

	public Date getEndDate() {
		return mEndDate;
	}

	/**
	 * With an editor set, a null date throws NullPointerException at getTime after the field is
	 * already assigned.
	 */
	public void setEndDate(Date endDate) throws Exception {
		mEndDate = endDate;
		
		if(mEditor != null){
			mEditor.addStatement(mResourceBlockURI, mHasEndDateURI, new Literal(mEndDate.getTime()), null);
		}
	}
	
	public URI getResourceBlockURI(){
		return mResourceBlockURI;
	}
}
