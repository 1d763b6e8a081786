package com.mivino.lang;

/**
 * Field order in serializeTo must match serializeFrom for a value to round-trip.
 */
public interface Marshallable {

	/**
	 * deserialize from buffer
	 * @param is 
	 */
	void serializeFrom(SerialBuffer is);
	
    /**
     * serialize to buffer
     * @param os 
     */
    void serializeTo(SerialBuffer os);
}
