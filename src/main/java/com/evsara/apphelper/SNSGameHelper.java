package com.evsara.apphelper;

import com.evsara.apphelperbase.SNSGameHelperBase;
import com.evsara.snsutils.SNSConfigManager;

/**
 * Backend service interface
 * 
 * @see SNSGameHelperBase
 */
public final class SNSGameHelper extends SNSGameHelperBase {
	protected static SNSGameHelper gHelper = null;
	
	/**
	 * Creates the shared instance on first use. Later calls return the same object.
	 */
	public static SNSGameHelper getHelper(){
		if(gHelper==null)
			gHelper = new SNSGameHelper();
		return gHelper;
	};
	
	/**
	 * Each construction overwrites these global config values.
	 */
	public SNSGameHelper(){
		super();
		SNSConfigManager.PLATFORM_CURRENT = 0;
		// Using amazon Game Circle function:true
		SNSConfigManager.AMAZON_GAMECIRCLE_USE = false;
		SNSConfigManager.DEVICE_KINDLE_HD_CURRENT = 0;
		SNSConfigManager.DEBUG_MODE = false;
	};
	
	/**
	 * Get default config values
	 * 
	 * @param: type <br>
	 * 1: App ID; <br>
     * 2: wins number to play AD;<br>
 	 * 3: start block string<br>
	 */
	public String getGameConfigParam(int type)
	{
		//get default values
		String result = super.getGameConfigParam(type);
		
		// Defaults apply only when the base class returns null. Unknown types still return null.
		if(result == null)
		{
			if(type == 1)
			{	
				result = "YOUR_APP_ID";
			}
			else if(type == 2)
			{
				//How many times of wins to play AD
				if(SNSConfigManager.PLATFORM_CURRENT == 1)
				{
					// The constructor sets PLATFORM_CURRENT to 0, so "5" applies unless the
					// platform is changed later.
					result = "30";
				}
				else
				{
					result = "5";
				}
			}
			else if(type == 3)
			{
				// default string is "topfarmslots"
				result = "topfarmslots";
			}
		}
		return result;
	};
	
	/*
	 * Google License KEY, decoded from the XOR-encoded array
	 */
	public String getGoogleLicenseKey()
	{
		int key[] = { /* encoded license key */ };
		
		StringBuffer szResult = new StringBuffer();
		for (int i = 0; i < key .length; i++)
		{
			// Each stored int is XORed with both characters. Applying the same XOR again gives
			// back the stored value.
			int c = ((int)key[i] ^ 'd' ^ '~');
			char dir_c = (char)c;
			szResult.append(dir_c);
		}
		mgr2.logErrorInfo("GoogleLicenseKey:" + szResult);
		return szResult.toString();
	};

    public int getNewPlayChargeCount() {
        return 0;
    };
}
