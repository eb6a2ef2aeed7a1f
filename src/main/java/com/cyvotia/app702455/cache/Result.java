/*
 * Defines int result codes for cache and feed loads, where bit 24 marks success and bit 28 marks
 * failure, and maps them to localized string resources and to constant names. Codes are classified
 * by masking with MASK, and any detail offset below 0x01000000 is stripped, leaving only the
 * family bit. getResultDescription prefers the localized string and falls back to the name.
 */
package com.cyvotia.app702455.cache;

import android.content.Context;

import com.cyvotia.app702455.R;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Result codes with bit flags; a code masked with MASK
 * gives SUCCESS or RESULT_FAIL.
 */
public final class Result {

    /**
     * Keeps only bits 24 and 28; for example RESULT_FAIL_NO_CONNECTION, 0x10001110, masks to
     * 0x10000000, which equals RESULT_FAIL.
     */
    public final static int MASK = 0x11000000;
	
	public final static int SUCCESS = 0x01000000;        //16777216
	
	/**
	 * Failure family flag; each failure code adds its own offset, so for example NOT_FOUND is
	 * 0x10000001.
	 */
	public static final int RESULT_FAIL 						= 0x10000000;
    public static final int RESULT_FAIL_NOT_FOUND               = RESULT_FAIL + 1;   //268435457
    public static final int RESULT_FAIL_OUT_OF_MEMORY           = RESULT_FAIL + 0x10;
    public static final int RESULT_FAIL_IO_ERROR                = RESULT_FAIL + 0x11;
    public static final int RESULT_FAIL_UNKNOWN                 = RESULT_FAIL + 0x100;
    public static final int RESULT_FAIL_NO_PROVIDER             = RESULT_FAIL + 0x101;
    
    public static final int RESULT_FAIL_TIMEOUT                 = RESULT_FAIL + 0x1000;
    public static final int RESULT_FAIL_INVALID_URL             = RESULT_FAIL + 0x1001;
    public static final int RESULT_FAIL_DATA_TOO_LARGE        	= RESULT_FAIL + 0x1010;
    public static final int RESULT_FAIL_NO_CONNECTION           = RESULT_FAIL + 0x1110;
    
    public static final int RESULT_FAIL_INTERNAL_ERROR          = RESULT_FAIL + 0x1011;
    
    /**
     * NON cache stuff, more feed load related
     */
    public static final int RESULT_FAIL_BAD_FEED 				= RESULT_FAIL + 0x111;
 
 
    /**
     * 0x01000001; any code built as SUCCESS plus an offset below 0x01000000 masks back to SUCCESS.
     */
    public static final int RESULT_SUCCESS                      = SUCCESS + 1;        //16777217
    public static final int RESULT_SUCCESS_FILE                 = SUCCESS + 0x11;
    
    public static final int RESULT_SUCCESS_CACHE                = SUCCESS + 0x10;
    public static final int RESULT_SUCCESS_EXPIRED              = 0x100;
  
    /**
     * 0x01111111 masked gives 0x01000000, so a new entry counts as a success.
     */
    public static final int RESULT_NEW                          = SUCCESS + 0x111111;
 
    /**
     * Maps failure codes to string resource ids; the success codes have no entry here.
     */
    private static final Map<Integer, Integer> resultDescriptions = new TreeMap<Integer, Integer>();
    
    static
    {
    	resultDescriptions.put(RESULT_FAIL_NOT_FOUND,  R.string.RESULT_FAIL_NOT_FOUND);
        resultDescriptions.put(RESULT_FAIL_OUT_OF_MEMORY,  R.string.RESULT_FAIL_OUT_OF_MEMORY);
        resultDescriptions.put(RESULT_FAIL_IO_ERROR,  R.string.RESULT_FAIL_IO_ERROR);  
        resultDescriptions.put(RESULT_FAIL_UNKNOWN,  R.string.RESULT_FAIL_UNKNOWN);  
        resultDescriptions.put(RESULT_FAIL_TIMEOUT,  R.string.RESULT_FAIL_TIMEOUT);
        resultDescriptions.put(RESULT_FAIL_INVALID_URL, R.string.RESULT_FAIL_INVALID_URL);
        resultDescriptions.put(RESULT_FAIL_NO_PROVIDER,  R.string.RESULT_FAIL_NO_PROVIDER);  
        resultDescriptions.put(RESULT_FAIL_DATA_TOO_LARGE,  R.string.RESULT_FAIL_DATA_TOO_LARGE);      
        resultDescriptions.put(RESULT_FAIL_INTERNAL_ERROR,  R.string.RESULT_FAIL_INTERNAL_ERROR);  
        
        resultDescriptions.put(RESULT_FAIL_BAD_FEED, R.string.RESULT_FAIL_BAD_FEED);
        resultDescriptions.put(RESULT_FAIL_NO_CONNECTION, R.string.RESULT_FAIL_NO_CONNECTION);
    }
    
    
    /**
     * Maps codes to constant names, and the TreeMap keeps them sorted by code.
     */
    private static Map<Integer, String> decoded = new TreeMap<Integer, String>();
    static
    {
    	// RESULT_FAIL and SUCCESS themselves decode to FAIL and SUCCESS, so a masked code can also
    	// be named.
    	decoded.put(RESULT_FAIL,  "FAIL");
    	decoded.put(SUCCESS,  "SUCCESS");
    	decoded.put(RESULT_NEW, "RESULT_NEW");
    	
    	
    	decoded.put(RESULT_SUCCESS,  "RESULT_SUCCESS"); 
    	decoded.put(RESULT_SUCCESS_CACHE,  "RESULT_SUCCESS_CACHE"); 
    	decoded.put(RESULT_SUCCESS_FILE,  "RESULT_SUCCESS_FILE"); 
    	
    	decoded.put(RESULT_FAIL_NOT_FOUND,  "RESULT_FAIL_NOT_FOUND"); 
    	decoded.put(RESULT_FAIL_OUT_OF_MEMORY,  "RESULT_FAIL_OUT_OF_MEMORY");
    	decoded.put(RESULT_FAIL_IO_ERROR,  "RESULT_FAIL_IO_ERROR"); 
    	decoded.put(RESULT_FAIL_UNKNOWN,  "RESULT_FAIL_UNKNOWN"); 
    	decoded.put(RESULT_FAIL_NO_PROVIDER,  "RESULT_FAIL_NO_PROVIDER"); 
    
    	decoded.put(RESULT_FAIL_DATA_TOO_LARGE,  "RESULT_FAIL_DATA_TOO_LARGE"); 
    	decoded.put(RESULT_FAIL_TIMEOUT,  "RESULT_FAIL_TIMEOUT"); 
    	decoded.put(RESULT_FAIL_INVALID_URL,  "RESULT_FAIL_INVALID_URL");
    	decoded.put(RESULT_FAIL_INTERNAL_ERROR,  "RESULT_FAIL_INTERNAL_ERROR"); 
    	
    	decoded.put(RESULT_FAIL_BAD_FEED, "RESULT_FAIL_BAD_FEED");
    	decoded.put(RESULT_FAIL_NO_CONNECTION, "RESULT_FAIL_NO_CONNECTION");
    }
    
    public static final String decode(int code)
    {
    	// Returns null for any code not in the table.
    	return decoded.get(code);
    }
    
    public static final void debugPrint()
    { 	
    	 Set<Integer> s = decoded.keySet();
		 // Iterates in ascending code order, so SUCCESS, 16777216, prints before FAIL, 268435456.
		 for (Integer i : s)
		 {
			 System.out.println(decoded.get(i) + "\t\t" + i);
		 }	
    }
    
    /**
     * RESULT_FAIL_TIMEOUT yields the localized string; RESULT_SUCCESS has no resource and yields
     * its name; an unknown code yields null.
     */
    public static final String  getResultDescription(Context context, int code)
    {
    	Integer i = resultDescriptions.get(code);
    	if(i != null)
    	{
    		// The context must be non-null only on this branch.
    		return context.getString(resultDescriptions.get(code));
    	}
    	else
    	{
    		return decode(code);
    	}
    }
    
}
