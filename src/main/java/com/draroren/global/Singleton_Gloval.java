/*
 * Holds process-wide flags in one instance, created when the class is first loaded and handed out
 * by GetInstance, so every caller reads and writes the same state. Both flags are public fields,
 * so callers can bypass the getter and setter, and Destroy does nothing.
 */
package com.draroren.global;

public class Singleton_Gloval 
{
	public boolean bStopService = false;
	public boolean bIsRunApplet = false;
	
	public void Destroy()
	{
    }	
	
	public boolean getRunApplet() {
		return bIsRunApplet;
	}
	public void SetRunApplet( boolean bIsRun ) {
		this.bIsRunApplet = bIsRun;
	}

	//****************************************************************
	//  Singleton Define
	//****************************************************************
    private static final Singleton_Gloval SingletonGloval = new Singleton_Gloval();
    public static Singleton_Gloval GetInstance()
    {
        return SingletonGloval;
    }

    //****************************************************************
    //  Singleton Define End
    //****************************************************************
	
}
