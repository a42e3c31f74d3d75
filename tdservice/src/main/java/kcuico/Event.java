package kcuico;

/**
 * The uico concept Event: something that happened while a resource block ran.
 */
public interface Event {
}
