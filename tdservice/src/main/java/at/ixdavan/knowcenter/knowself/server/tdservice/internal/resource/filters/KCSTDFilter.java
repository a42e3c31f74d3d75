package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource.filters;

public class KCSTDFilter extends KCAbstractFilter {

    // accepts a value at random, with a probability of one half
    @Override
    public boolean isValid(Integer value) {
        // The same value can pass once and fail next; data is ignored.
        return Math.random() < 0.5;
    }
}
