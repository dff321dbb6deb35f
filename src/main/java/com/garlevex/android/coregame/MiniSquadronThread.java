/*
 * Base for worker threads that stop cooperatively: ExitThread only sets a flag that run loops poll
 * through GetShouldExit, and SetComplete lets a finished thread report that it is done; all four
 * accessors share the object's lock.
 */
package com.garlevex.android.coregame;

class MiniSquadronThread extends Thread
{
    private boolean ShouldExit = false;
    private boolean IsComplete = false;
    
    protected synchronized void ExitThread()
    {
        this.ShouldExit = true;
    }
    
    protected synchronized boolean GetShouldExit()
    {
    	return this.ShouldExit;
    }
            
    public synchronized void SetComplete() { this.IsComplete = true; }
    public synchronized boolean GetIsComplete() { return this.IsComplete; }
}
