package com.peldelix.sdk;

import android.annotation.SuppressLint;
import android.content.Context;

import com.peldelix.sdk.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;

public final class Utilities {

	// Constants
	public static final int DEFAULT_BUFFER_SIZE = 8192;
	
	/**
	 * Reads a stream.
	 * @param is The stream to read.
	 * @return The byte array of the data we read.
	 * @throws IOException Throws an exception if there is an error.
	 */
	public static final byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int len;
        // Reads until end of stream. The stream is not closed here; the caller owns it.
        while ((len = is.read(buffer)) != -1) {
          bo.write(buffer, 0, len);
        }
        bo.flush();
        return bo.toByteArray();
	}
	
	/**
	 * Writes a stream.
	 * @param os The stream to write to.
	 * @param data The data to write.
	 * @param bufferSize The buffer size to use.
	 * @throws IOException Throws an exception if there is an error.
	 */
	public static final void writeStream(OutputStream os, String data, int bufferSize) throws IOException {
		// getBytes encodes with the platform default charset.
		writeStream(os, data.getBytes(), bufferSize);
	}
	
	/**
	 * Writes a stream.
	 * @param os The stream to write to.
	 * @param data The data to write.
	 * @throws IOException Throws an exception if there is an error.
	 */
	public static final void writeStream(OutputStream os, String data) throws IOException {
		writeStream(os, data.getBytes(), DEFAULT_BUFFER_SIZE);
	}
	
	/**
	 * Writes a stream.
	 * @param os The stream to write to.
	 * @param data The data to write.
	 * @throws IOException Throws an exception if there is an error.
	 */
	public static final void writeStream(OutputStream os, byte[] data) throws IOException {
		writeStream(os, data, DEFAULT_BUFFER_SIZE);
	}
	
	/**
	 * Writes a stream.
	 * @param os The stream to write to.
	 * @param data The data to write.
	 * @param bufferSize The buffer size to use.
	 * @throws IOException Throws an exception if there is an error.
	 */
	public static final void writeStream(OutputStream os, byte[] data, int bufferSize) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(os, bufferSize);
		bos.write(data);
		bos.flush();
		// Closing the buffered wrapper also closes os, so the caller cannot write to it
		// afterwards.
		bos.close();
	}
	
	/**
	 * Generates a SHA-1 hash from the given string.
	 * @param text The text to hash.
	 * @return The hash, or null if it could not be generated.
	 */
	public static final String sha1(String text) {
		String result = null;
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// Signum 1 keeps the digest positive. toString drops leading zeros, so a digest
			// starting 0x0a yields 39 hex digits and one zero is padded back to make 40.
			BigInteger hex = new BigInteger(1, md.digest(text.getBytes()));
			String sha = hex.toString(16);
			String prefix = "0000000000000000000000000000000000000000";
			int stringLength = 40 - sha.length();
			result = prefix.substring(0, stringLength) + sha;
		} catch (NoSuchAlgorithmException e) {
			Log.e("Peldelix", e.getMessage(), e);
		}
	    
	    return result;
	}
	
	@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
	public static String getRelativeTime(long UTCtimestamp, long UTCnow) {
		long delta = UTCnow - UTCtimestamp;
		String output = "";

		// Bands: under a minute in seconds, under an hour in minutes, under a day in hours, under
		// a week in days, under three weeks in weeks, otherwise a dd/MM/yy date.
		if (delta < 60 * 1000L) {
			double seconds = delta;
			seconds = Math.ceil(seconds);
			seconds /= 1000;
			output = String.format("%1.0fs", seconds);
		} else if (delta < 60 * 60 * 1000L) {
			double minutes = delta / (60 * 1000.0);
			minutes = Math.ceil(minutes);
			output = String.format("%1.0fm", minutes);
		} else if (delta < 24 * 60 * 60 * 1000L) {
			double hours = delta;
			hours /= (60 * 60 * 1000);
			// Partial hours round up: 5,400,000 ms is 1.5 hours, shown as "2h".
			hours = Math.ceil(hours);
			output = String.format("%1.0fh", hours);
		} else if (delta < 7 * 24 * 60 * 60 * 1000L) {
			double days = delta;
			days /= (24 * 60 * 60 * 1000L);
			days = Math.ceil(days);
			output = String.format("%1.0fd", days);
		} else if (delta < 7 * 24 * 60 * 60 * 1000L * 3) {
			double weeks = delta / (7 * 24 * 60 * 60 * 1000.0);
			weeks = Math.ceil(weeks);
			output = String.format("%1.0fw", weeks);
		} else {
			// The date is formatted in the device's default time zone.
			output = new SimpleDateFormat("dd/MM/yy").format(UTCtimestamp);
		}

		return output;
	}

	/**
	 * Scales integer numbers for different resolutions. You create an instance
	 * with the Context, then you may scale by calling this.scale(pixels).
	 * 
	 */
	public static class Scaler {

		// Scale factor
		private float scale;

		/**
		 * Creates a new scaler.
		 * @param context The context to pull resources and configuration from.
		 */
		public Scaler(Context context) {
			scale = context.getResources().getDisplayMetrics().density;
		}

		/**
		 * Scales a value, according to the current resolution.
		 * @param pixels The integer value to scale.
		 * @return The scaled integer value.
		 */
		public int scale(float pixels) {
			// Adding 0.5 before the cast rounds positive values to nearest: density 1.5 and 7 give
			// 10.5 + 0.5 = 11.
			return (int) (scale * pixels + 0.5);
		}

		/**
		 * Unscales a scaled value, returning the pixel value.
		 * @param scaledValue The scaled value.
		 * @return The unscaled value.
		 */
		public float unscale(int scaledValue) {
			// No rounding is applied: 11 at density 1.5 gives about 7.33.
			return scaledValue / scale;
		}
	}
	
}
