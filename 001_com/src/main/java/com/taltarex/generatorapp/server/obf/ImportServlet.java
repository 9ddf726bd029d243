/*
 * Receives a multipart upload, buffers each part in memory, and passes the text of the part named
 * "uploadfile" to AppManager.importApp. Any failure is printed and its message written as the
 * response body, so the client gets errors as plain text and an empty body on success. POST
 * requests go through the same handler.
 */
package com.taltarex.generatorapp.server.obf;

import com.taltarex.generatorapp.server.obf.gen.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class ImportServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		ServletFileUpload upload = new ServletFileUpload();
		String json = null;
		try {
			FileItemIterator iterator = upload.getItemIterator(req);
			while (iterator.hasNext()) {
				FileItemStream item = iterator.next();
				InputStream in = item.openStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] bytes = new byte[8192];
				int read;
				// The cap is 10,485,760 bytes per part. It is checked before each write, so a part
				// of exactly that size passes and one more byte throws.
				int MAX_FILE_SIZE = 1024 * 1024 * 10;
				while ((read = in.read(bytes, 0, bytes.length)) != -1) {
					if (baos.size() + read > MAX_FILE_SIZE) {
						throw new RuntimeException("File is > than " + MAX_FILE_SIZE);
					}
					baos.write(bytes, 0, read);
				}
				// Every part is read fully, whatever its name. If several parts are named
				// "uploadfile", the last one wins.
				if (item.getFieldName().equals("uploadfile")) {
					json = baos.toString("UTF-8");
				}
			}
			if (json == null) {
				throw new RuntimeException("Content is invalid");
			} else if (json.trim().equals("undefined")) {
				throw new RuntimeException("Please, select file");
			}
			AppManager.importApp(json);
		} catch (Exception ex) {
			ex.printStackTrace();
			resp.getWriter().write(ex.getMessage() != null ? ex.getMessage() : ex.toString());
		}
		
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}
	
}
