/*
 * Stands in for an HttpCancel that may not exist yet. cancel() sets a flag and forwards to the
 * inner handle if there is one. setWarpper cancels a newly given handle when that flag is already
 * set, so an early cancel is not lost. Queries use the inner handle when present, else this
 * object's own flags.
 */
package com.obroro.qfqbike.http.core;

public class HttpCannerWrapper implements HttpCancel {

	HttpCancel warpper;
	boolean isCancel;
	boolean isExecuted;
	public HttpCannerWrapper() {
        super();
    }
	
	public HttpCannerWrapper(HttpCancel cannel){
		this.warpper = cannel;
	}

	synchronized public void setWarpper(HttpCancel cannel) {
		this.warpper = cannel;
		if (this.isCancel && this.warpper!=null && !this.warpper.isCanceled()) {
			this.warpper.cancel();
		}
	}

    synchronized public void cancel()
	{
		isCancel = true;
		if (warpper != null) {
			warpper.cancel();
		}
	}

	synchronized public boolean isExecuted ()
	{
		return warpper != null ? warpper.isExecuted() : isExecuted;
	}
	
	synchronized public boolean isCanceled ()
	{
		return warpper != null ? warpper.isCanceled() : isCancel;
	}

}
