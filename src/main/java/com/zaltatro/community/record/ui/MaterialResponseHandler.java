/*
 * Network callback that keeps the raw bytes from deliver(byte[]). When deliver(Object) later
 * passes a parser, it decodes those bytes as JSON into it.
 */
package com.zaltatro.community.record.ui;

import org.json.JSONException;

import com.zaltatro.framework.network.ResultCallback;

public class MaterialResponseHandler implements ResultCallback {
	private byte[] responseBytes;

	@Override
	public void deliver(Object o) {
		parseMaterials((MaterialListParser) o);
	}

	@Override
	public void deliver(byte[] bytes) {
		responseBytes = bytes;
	}

	public void parseMaterials(MaterialListParser p) {
		// Without earlier bytes, the parser is left untouched. Otherwise its enabled flag records
		// whether parsing succeeded.
		if (responseBytes != null) {
			// The bytes are decoded with the platform's default charset.
			String json = new String(responseBytes);
			System.out.println(json);
			p.setJsonText(json);
			try {
				p.parseItems();
				p.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
				p.setEnabled(false);
			}
		}
	}
}
