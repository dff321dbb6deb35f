/*
 * A DRMSystem with no behaviour: its init, shutdown and check hooks are all empty.
 */
package com.garlevex.android.coregame;

public class NullDRM extends DRMSystem {

	@Override
	public void OnInit() {}
	
	@Override
	public void OnShutdown() {}
	
	@Override
	public void DoCheck() {}
}
