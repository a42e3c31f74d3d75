package at.ixdavan.knowcenter.knowse.api;

/**
 * The Interface Value.
 */
public interface Value {

    /**
     * To string.
     * 
     * @return the string
     */
    @Override
    public String toString();
}
