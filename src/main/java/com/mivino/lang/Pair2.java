/*
 * Holds two values of independent types, fixed at construction and read back through the getters.
 */
package com.mivino.lang;

public class Pair2<E1, E2> {
    
    protected final E1 first;
    protected final E2 second;
    
    public Pair2(E1 v1, E2 v2) {
    	first = v1;
    	second = v2;
    }
    
    public E1 getFirst() {
    	return first;
    }
    
    public E2 getSecond() {
    	return second;
    }
    
}
