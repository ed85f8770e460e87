package midlets;

/** The second MIDlet of the test suite; from a suite of its own it reads the store of the first. */
public class Second extends Life {
}
