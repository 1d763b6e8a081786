/*
 * Concrete, empty subclass of AbstractMonitor that adds no fields or methods.
 */
package com.mivino.monitor.base;

public class MonitorBase extends AbstractMonitor {
	
}
