// Stand-in for the host platform's job base class.
package com.systinet.platform.tool.job;

public abstract class AbstractJob implements Job {
}
