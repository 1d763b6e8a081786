/*
 * Interface for objects that expose the SessionFactory they use.
 */
package com.mivino.ioframe;

public interface ServiceProvider {
    
	//得到服务提供者对象
	SessionFactory getService();
}
