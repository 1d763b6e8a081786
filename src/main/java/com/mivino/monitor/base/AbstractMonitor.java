/*
 * Empty abstract base type for monitors, with no state or behavior.
 */
package com.mivino.monitor.base;

public abstract class AbstractMonitor {
	
}
