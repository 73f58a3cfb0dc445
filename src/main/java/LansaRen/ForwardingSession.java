/*
 * Presents a SessionData whose every operation is forwarded to the session the EvalContext reports
 * as active at the moment of the call. Because getActiveSession is looked up on each call rather
 * than stored, one ForwardingSession follows the context when it switches sessions, and reads and
 * writes land in whichever session is current. The methods overridden here use no inherited state
 * of this object; their results, collections included, are exactly those the active session
 * returns.
 */
package LansaRen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ForwardingSession extends SessionData {
	private EvalContext context = null;
	String separator = "_";

	/**
	 * The context must be non-null and must have an active session whenever a method runs, since
	 * every method dereferences both.
	 */
	public ForwardingSession(EvalContext context) {
		this.context = context;
	}


    /**
     * Writes go to the session active at call time, so a value set before a session switch is not
     * seen through this object afterwards unless the new session also holds it.
     */
    @Override
    public void setValue(String name, String value) {
        this.context.getActiveSession().setValue(name, value);        
    }


    @Override
    public void merge(SessionData sessionInfo) {
        this.context.getActiveSession().merge(sessionInfo);        
    }


    @Override
    public void setAttribute(String name, String value)
            throws ApiException {
        this.context.getActiveSession().setAttribute(name, value);
    }


    @Override
    public void remove(String name)
            throws ApiException {
        this.context.getActiveSession().remove(name);
    }


    @Override
    public void clear() {
        this.context.getActiveSession().clear();        
    }


    /**
     * A checked ApiException from the active session passes through unchanged.
     */
    @Override
    public SessionData getChild(String name, boolean exact)
            throws ApiException {
        return this.context.getActiveSession().getChild(name, exact);
    }


    @Override
    public void copyFrom(SessionData sessionData, boolean withChildren)
            throws ApiException {
        this.context.getActiveSession().copyFrom(sessionData, withChildren);
    }


    @Override
    public String getRequired(String name, boolean exact)
            throws ApiException {
        return this.context.getActiveSession().getRequired(name, exact);
    }


    @Override
    public String getIndexed(String name, boolean exact, int defaultValue)
            throws ApiException {
        return this.context.getActiveSession().getIndexed(name, exact, defaultValue);
    }


    @Override
    public int getInt(String name, boolean exact)
            throws ApiException {
        return this.context.getActiveSession().getInt(name, exact);
    }


    @Override
    public Vector getValues(String name, boolean exact) {
        return this.context.getActiveSession().getValues(name, exact);
    }


    @Override
    public String getString(String name, boolean exact) {
        return this.context.getActiveSession().getString(name, exact);
    }


    @Override
    public ArrayList getNames() {
        return this.context.getActiveSession().getNames();
    }


    @Override
    public String get(String name) {
        return this.context.getActiveSession().get(name);
    }


    /**
     * Returns the active session's own result as given; nothing is copied here.
     */
    @Override
    public HashMap getAll() {
        return this.context.getActiveSession().getAll();
    }


    @Override
    public Vector findAll(String name, boolean exact) {
        return this.context.getActiveSession().findAll(name, exact);
    }


    @Override
    public void insert(String name, String value)
            throws ApiException {
        this.context.getActiveSession().insert(name, value);        
    }


    @Override
    public boolean contains(String name, String value) {
        return this.context.getActiveSession().contains(name, value);
    }


    @Override
    public void put(String name, String value)
            throws ApiException {
        this.context.getActiveSession().put(name, value);
        
    }


    @Override
    public void append(String name, String value) {
        this.context.getActiveSession().append(name, value);        
    }


    @Override
    public void putAll(String name, Vector values) {
        this.context.getActiveSession().putAll(name, values);        
    }
}
