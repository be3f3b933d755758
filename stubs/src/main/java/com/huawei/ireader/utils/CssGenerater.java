package com.huawei.ireader.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host's CSS helper (outside code that can't be had): rescales the pixel lengths
 * of a magazine's style sheet, designed for a 480 x 640 screen, to this screen.
 */
public class CssGenerater {

	private static final Pattern PX = Pattern.compile("(\\d+(?:\\.\\d+)?)px");

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Writes the CSS to outPath with every "Npx" length multiplied by scale. */
	public static void start(float scale, byte[] css, String outPath) throws IOException {
		Matcher m = PX.matcher(new String(css, StandardCharsets.UTF_8));
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, Math.round(Float.parseFloat(m.group(1)) * scale) + "px");
		}
		m.appendTail(out);
		File file = new File(outPath);
		file.getParentFile().mkdirs();
		try (FileOutputStream fo = new FileOutputStream(file)) {
			fo.write(out.toString().getBytes(StandardCharsets.UTF_8));
		}
	}
}
