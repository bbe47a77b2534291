/*
 * Static helpers for an SMS unlock flow: typed access to one private SharedPreferences file named
 * SMSWrapperPreferences, scrambling of int and long values by rotation and XOR, checks of an
 * incoming SMS sender and body, and packing of tagged fields into a bit string. Every preference
 * method uses the context given to setContext and falls back to WrapperContextProvider when none
 * was set, while asset reading uses only the set context. The unlock state is stored as an int
 * that must equal the stored unique number, so putPreference and checkUnlocked have to agree on
 * that key. All debug output is gated by debugEnabled.
 */
package com.solsatra.android.GloftAVEN;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.widget.Toast;

import com.solsatra.android.wrapper.WrapperContextProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class SmsWrapperUtils
{
	/**
	 * Set by setContext; while null, the preference helpers ask WrapperContextProvider for a
	 * context instead.
	 */
	private static Context context								= null;

	/**
	 * Gates showToast and logObject; while false, both do nothing.
	 */
	public static boolean debugEnabled							= false;

	public static String pendingCode							= "";
	public static String buyGamePrefKey							= "PREFERENCES_BUY_GAME";

	public static String billCode								= "";

	public static String billTypePrefKey						= "PREFERENCES_BILL_TYPE_GAME";
	/**
	 * Rotation distance shared by the int and long scramble and unscramble pairs, so both sides of
	 * a pair must use the same value.
	 */
	private static int rotateBits								= 9;

	/**
	 * XOR mask for all four scramble functions; in the long versions this negative int is
	 * sign-extended, so the upper 32 bits are flipped as well.
	 */
	private static int xorKey									= -1412576048;
	/**
	 * Bit widths of the last variable-length IMEI and MEID fields, written by
	 * encodeBinaryOperation.
	 */
	private static int vrImeiBits								= 0;
	private static int vrMeidBits								= 0;

	public static void showToast(Context context, String string)
	{
		if (debugEnabled)
		{
			Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
		}
	}

	/** Use DEBUG preference to log value toString(). */
	public static void logObject(final Object value)
	{
		if (debugEnabled)
		{
			// Null values are skipped, so toString is never called on null.
			if (value != null)
			{
				if (value instanceof Exception)
				{
					value.toString();
				}
				else
				{
					value.toString();
				}
			}
		}
	}

	/** Stores a value; the unlock flag is kept as an int derived from the unique number. */
	public static void putPreference(final String key, final Object value)
	{
		// The set context wins; otherwise the provider's context opens the same private
		// preferences file.
		final SharedPreferences pref = (context != null ? context : WrapperContextProvider.getContext()).getSharedPreferences("SMSWrapperPreferences", Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = pref.edit();

		// Values that are not a String, Integer, Long or Boolean are not written, though commit
		// still runs.
		if (value instanceof String)
		{
			editor.putString(key, (String) value);
		}
		else if (value instanceof Integer)
		{
			editor.putInt(key, ((Integer) value).intValue());
		}
		else if (value instanceof Long)
		{
			editor.putLong(key, ((Long) value).longValue());
		}
		else if (value instanceof Boolean)
		{
			// The unlock key is matched case-insensitively and stored as an int: true writes the
			// unique number, false writes a random value in 111..999, which never equals a unique
			// number drawn from 1111..9999.
			if (key.equalsIgnoreCase("PREFERENCES_GAME_UNLOCKED"))
			{
				editor.putInt(key, (((Boolean) value).booleanValue()) ? getUniqueNumber("PREFERENCES_UNIQUE_NUMBER") : randomInt(111, 999));
			}
			else
			{
				editor.putBoolean(key, ((Boolean) value).booleanValue());
			}
		}
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	public static long getLongPreference(final String key, final long defVal)
	{
		final SharedPreferences pref = (context != null ? context : WrapperContextProvider.getContext()).getSharedPreferences("SMSWrapperPreferences", Context.MODE_PRIVATE);

		// A missing key returns 0L; defVal is not consulted.
		return pref.getLong(key, 0L);
	}

	public static int randomInt(final int min, final int max)
	{
		// Inclusive range: for 111..999, nextDouble times 889 lies in [0, 889), plus 111 gives
		// [111, 1000), and the cast truncates that to 111..999.
		final int random = (int) (new Random().nextDouble() * (max - min + 1) + min);

		return random;
	}

	static long scrambleLong(final long value)
	{
		// Shifts left by rotateBits, ORs in the bits shifted down from the top of the 64-bit
		// value, then XORs with xorKey; unscrambleLong XORs first and shifts the other way.
		return ((value << rotateBits) | (value >> (64 - rotateBits))) ^ xorKey;
	}

	public static void logDebug(final Object value)
	{
		logObject(value);
	}

	public static boolean validateUnlockCode(String message) 
	{
		logObject("***** validateUnlockCode : message: "+message);
		boolean valid = false;
		// Expected code: the stored unique number is unscrambled, XORed with a fixed mask and
		// turned into decimal text, which may carry a minus sign.
		String serverNumber = String.valueOf(0xD0A4 ^ unscrambleInt(getUniqueNumber("PREFERENCES_UNIQUE_NUMBER")));
		int i = -1;
		try
		{
			// A null message, or one shorter than the code, leaves i at -1, so valid stays false;
			// for a code "4821", the message "CODE 4821 OK" gives i = 5 and true.
			if ((message != null) && message.length() >= serverNumber.length()) 
			{
				i = message.indexOf(serverNumber, 0);
			}
			if ((i >= 0) && (i < message.length()))
				valid = true;
		}
		catch (Exception e)
		{
			// valid is set only after the last call that could throw, so an exception always
			// returns false, before the debug logs.
			return valid;
		}
		logObject("***** validateUnlockCode : message: "+serverNumber);
		logObject("***** validateUnlockCode : isValid: "+valid);
		logObject("***** validateUnlockCode : getStartCodeIndex: "+i); 
		return valid;
	}

	public static boolean validateServer(String number)
	{
		boolean valid = false;
		
		// A leading plus sign is stripped, so "+123" matches a stored "123"; an empty or null
		// number throws here.
		if(number.substring(0, 1).equals("+"))
			number = number.substring(1);

		String serverNumber = getStringPreference("PREFERENCES_SEVER_NUMBER");
		logObject("***** validateServer: severNumber: " +number);
		logObject("***** PREFERENCES_SEVER_NUMBER: " +serverNumber);
		// Exact, case-sensitive comparison with the string stored under that key.
		valid = number.equals(serverNumber);
		return valid;
	}

	public static byte[] binaryStringToBytes(String sb)
	{
		byte[] byteResult = null;
		byteResult = new byte[sb.length() / 8];
		// Each group of 8 '0'/'1' characters becomes one byte, and characters past the last full
		// group are ignored, so "1000000101" yields one byte; "11111111" parses to 255 and casts
		// to -1.
		for (int i = 0; i < byteResult.length; i++)
		{
			logObject("Input byte:"+"        "+ sb.substring(i << 3, (i << 3) + 8 ));
			byteResult[i] = (byte)Integer.parseInt( sb.substring(i << 3, (i << 3) + 8), 2);
		}
		return byteResult;
	}

	/** Sets the context. */
	public static void setContext(final Context context)
	{
		SmsWrapperUtils.context = context;
	}

	private static String padBinaryLeft(String binaryString, int fieldSize)
	{
		StringBuilder sb = new StringBuilder(binaryString);
		int i = 0;
		// Prepends zeros until fieldSize is reached and returns longer input unchanged, so "101"
		// with 6 becomes "000101".
		while (binaryString.length() + i < fieldSize)
		{
			sb.insert(0, "0");
			i++;
		}

		return sb.toString();
	}

	public static int getIntPreference(final String IntPrefKey, final int defVal)
	{
		final SharedPreferences pref = (context != null ? context : WrapperContextProvider.getContext()).getSharedPreferences("SMSWrapperPreferences", Context.MODE_PRIVATE);
		
		return pref.getInt(IntPrefKey, defVal);
	}

	public static String[] toStringArray(final Object[] objs)
	{
		final String[] strs = new String[objs.length];

		for (int i = 0; i < strs.length; i++)
		{
			// Null elements stay null in the result; a null array throws.
			if(objs[i] != null)
				strs[i] = objs[i].toString();
		}
		return strs;
	}

	public static String[] readAssetSplit(String fileName, String charsetName, String delimiter)
	{
		String content=null;
		// The stream comes from getResourceAsStream, which needs setContext to have been called;
		// if the asset cannot be opened, the method returns null.
		InputStream stream = getResourceAsStream(fileName);
		if (stream != null)
		{
			try
			{
				// The buffer is sized from available() and filled by one read call, so the asset's
				// full content is expected in a single read.
				byte[] buffer = new byte[stream.available()];
				stream.read(buffer);
				content = new String(buffer, charsetName);
				stream.close();
			}
			catch (Exception e)
			{
				logObject(e);
			}
		}
		// String.split treats delimiter as a regular expression; null is returned if reading or
		// decoding failed.
		return content!= null ? content.split(delimiter) : null;
	}

	static int unscrambleInt(final int value)
	{
		// Reverse order of scrambleInt: XOR with xorKey first, then shift right by rotateBits and
		// OR in the low bits moved to the top.
		final int scrambledValue = value ^ xorKey;

		return (scrambledValue << (32 - rotateBits)) | (scrambledValue >> rotateBits);
	}

	/** Scrambles an Int value using the predefined keys and rotation. */
	static int scrambleInt(final int value)
	{
		return ((value << rotateBits) | (value >> (32 - rotateBits))) ^ xorKey;
	}

	static long unscrambleLong(final long value)
	{
		// Like unscrambleInt, but across 64 bits, with the sign-extended key.
		final long scrambledValue = value ^ xorKey;

		return (scrambledValue << (64 - rotateBits)) | (scrambledValue >> rotateBits);
	}

	public static String encodeBinaryOperation(String binOperId, String strValue) 
	{
		// Turns one value into a bit string led by its 6-bit operation id: the value is parsed in
		// base 10, 16, 32 or 36 depending on the id, converted to binary and left-padded with
		// zeros to the id's field width; for example, id "000101" with "3" gives "11", padded to
		// "000011" and returned as "000101000011".
		StringBuilder binaryData = new StringBuilder();
		int fieldsize = 6;
		String operation = "";
		try
		{
			// Ids match by reference (==), so callers must pass the identical literal strings; an
			// equal string built at runtime reaches the final else branch.
			if (binOperId == "000000")
			{
				operation = "IGP_CODE";
				fieldsize = 21;
				long value= Long.parseLong(strValue, 36);
				binaryData.append(Long.toBinaryString(value));
			}
			else if (binOperId == "000001")
			{
				operation = "GENERATED_CODE";
				fieldsize = 14;
				String tmp = Integer.toBinaryString (Integer.parseInt(strValue));
				logObject("tmp="+tmp);
				binaryData.append(tmp);
			} else if (binOperId == "000010") {
				operation = "PLATFORM_ID";
				fieldsize = 15;
				binaryData.append(Integer.toBinaryString (Integer.parseInt(strValue)));
			} else if (binOperId == "000011") {
				operation = "PROFILE_ID";
				fieldsize = 14;
				binaryData.append(Integer.toBinaryString (Integer.parseInt(strValue)));
			} else if (binOperId == "000100") {
				operation = "LANGUAGE_ID";
				fieldsize = 11;
				binaryData.append(Long.toBinaryString (Long.parseLong(strValue, 36)));
			} else if (binOperId == "000101") {
				// keeps the default field size
				operation = "TYPE";
				binaryData.append(Integer.toBinaryString (Integer.parseInt(strValue)));
			} else if (binOperId == "000110") {
				operation = "IMEI";
				fieldsize = 50;
				binaryData.append(Long.toBinaryString(Long.parseLong(strValue)));
			} else if (binOperId == "010001") {
				operation = "MEID";
				fieldsize = 56;
				binaryData.append(Long.toBinaryString(Long.parseLong(strValue, 16)));
			} else if (binOperId == "010010") {
				// Variable-length layout: a 7-bit count of value bits, a 6-bit count of input
				// characters, then the value bits, with the width set to their total so nothing is
				// padded; "15" gives "0000100" + "000010" + "1111", 17 bits.
				String hex = Long.toBinaryString(Long.parseLong(strValue));
				String sz = Integer.toBinaryString(strValue.length());
				sz = padBinaryLeft(sz, 6);
				int vrCompr = hex.length();
				String vrPad = Integer.toBinaryString(vrCompr);
				vrPad = padBinaryLeft(vrPad, 7);
				binaryData.append(vrPad + sz + hex);
				vrImeiBits = vrPad.length() + sz.length() + vrCompr;
				operation = "IMEI_VR";
				fieldsize = vrImeiBits;
			} else if (binOperId == "010011") {
				// Same layout, but the value is parsed as hexadecimal.
				String hex = Long.toBinaryString(Long.parseLong(strValue,16));
				String sz = Integer.toBinaryString(strValue.length());
				sz = padBinaryLeft(sz, 6);
				int vrCompr = hex.length();
				String vrPad = Integer.toBinaryString(vrCompr);
				vrPad = padBinaryLeft(vrPad, 7);
				binaryData.append(vrPad + sz + hex);
				vrMeidBits = vrPad.length() + sz.length() + vrCompr;
				operation = "MEID_VR";
				fieldsize = vrMeidBits;
			} else if (binOperId == "010100") {
				// Same layout, parsed in base 32, and its total is also written to vrMeidBits.
				String hex = Long.toBinaryString(Long.parseLong(strValue,32));
				String sz = Integer.toBinaryString(strValue.length());
				sz = padBinaryLeft(sz, 6);
				int vrCompr = hex.length();
				String vrPad = Integer.toBinaryString(vrCompr);
				vrPad = padBinaryLeft(vrPad, 7);
				binaryData.append(vrPad + sz + hex);
				vrMeidBits = vrPad.length() + sz.length() + vrCompr;
				operation = "MEID_36_VR";
				fieldsize = vrMeidBits;
			} else if (binOperId == "000111") {
				operation = "DOWNLOAD_CODE";
				fieldsize = 57;
				binaryData.append(Long.toBinaryString (Long.parseLong(strValue, 36)));
			} else if (binOperId == "001000") {
				operation = "FM_SMS_ID";
				fieldsize = 32;
				binaryData.append(Integer.toBinaryString(Integer.parseInt(strValue)));
			} else if (binOperId == "001001") {
				fieldsize = 21;
				binaryData.append(Long.toBinaryString(Long.parseLong(strValue, 36)));
			} else if (binOperId == "001010") {
				fieldsize = 4;
				binaryData.append(Integer.toBinaryString(Integer.parseInt(strValue)));
			} else if (binOperId == "001011") {
				fieldsize = 32;
				binaryData.append(Long.toBinaryString(Long.parseLong(strValue)));
			} else if (binOperId == "001100") {
				fieldsize = 15;
				binaryData.append(Long.toBinaryString(Long.parseLong(strValue)));
			} else if (binOperId == "010000") {
				operation = "CONTENT_ID";
				fieldsize = 16;
				binaryData.append(Long.toBinaryString(Long.parseLong(strValue)));
			} else if (binOperId == "001110") {
				operation = "CONTENT_AMOUNT";
				fieldsize = 20;
				binaryData.append(Long.toBinaryString(Long.parseLong(strValue)));
			} else if (binOperId == "001111") {
				operation = "SMSMO_COUNTER";
				fieldsize = 12;
				binaryData.append(Long.toBinaryString(Long.parseLong(strValue)));
			} else {
				logObject("Operation not found " +binOperId);
				// An unknown id gets width 0, so the result is the id alone.
				fieldsize = 0;
			}
		} catch (Exception ex) {
			// Parsing precedes every append, so a parse failure such as non-digits in a decimal
			// field leaves binaryData empty, and the result is the 6-bit id alone.
			fieldsize = 0;
			logObject("Error with operation "+operation+" data="+strValue+"binary ");
		}
		// Values longer than the width are not truncated; they come back longer, and only a log
		// notes it.
		int pad = fieldsize - binaryData.length();
		if(binaryData.length() < fieldsize) {
			logObject("binaryData " +binaryData.length() + " - " + fieldsize);
			for(int i=0;i<pad;i++) {
				binaryData.insert(0, "0");
			}
		}
		if (binaryData.length() != fieldsize)
			logObject(operation + "length are not equal");
		// The id is prepended only after padding, so it never counts toward the field width.
		binaryData.insert(0, binOperId);
		logObject("["+operation+"|" +fieldsize+"|"+ pad +"]" +" : "+ strValue);
		logObject(binaryData.toString());
		return binaryData.toString();
	}

	public static int getUniqueNumber(final String IntPrefKey)
	{
		int number=-1;
		// Matches only the identical literal (==); that key defaults to a random value in
		// 1111..9999 that is not stored, so until it is saved each call can return a different
		// number, while other keys default to -1.
		if(IntPrefKey == "PREFERENCES_UNIQUE_NUMBER")
		   number=getIntPreference(IntPrefKey, randomInt(1111, 9999));
		else
			number=getIntPreference(IntPrefKey, -1);

		return number;
	}

	public static boolean isUnlockedFlag(String key) 
	{
		return checkUnlocked(key);
	}

	public static boolean checkUnlocked(final String BoolPrefKey)
	{

		final SharedPreferences pref;

		if (context != null)
		{
			pref = context.getSharedPreferences("SMSWrapperPreferences", Context.MODE_PRIVATE);
		}
		else
		{
			pref = WrapperContextProvider.getContext().getSharedPreferences("SMSWrapperPreferences", Context.MODE_PRIVATE);
		}

		// Case-insensitive, like putPreference: the stored int counts as unlocked only if it
		// equals the unique number, and a missing key defaults to a value in 111..999.
		if(BoolPrefKey.equalsIgnoreCase("PREFERENCES_GAME_UNLOCKED"))
		{
			final int randomInt = pref.getInt(BoolPrefKey, randomInt(111, 999));

			return (randomInt == getUniqueNumber("PREFERENCES_UNIQUE_NUMBER"));
		}
		else
		{
			// Other keys are read as plain booleans that default to false.
			return pref.getBoolean(BoolPrefKey, false);
		}
	}

	private static InputStream getResourceAsStream(String fileName)
	{
		// Uses the context field directly, with no provider fallback.
		AssetManager assets = context.getAssets();
		InputStream stream = null;
		try
		{
			stream = assets.open(fileName);
		}
		catch (IOException e)
		{
			logObject(e);
		}
		return stream;
	}

	public static String getStringPreference(final String StringPrefKey)
	{
		final SharedPreferences pref = (context != null ? context : WrapperContextProvider.getContext()).getSharedPreferences("SMSWrapperPreferences", Context.MODE_PRIVATE);
		
		// A missing key returns an empty string.
		return pref.getString(StringPrefKey, "");
	}

	/** Returns the current context, or null if none was set. */
	public static Context getContext()
	{
		if (context == null)
		{
			logObject ( "getContext(): currentContext is null! Have you called setContext() first?");
		}

		return context;
	}
}
