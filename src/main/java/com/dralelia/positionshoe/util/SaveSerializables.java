/*
 * Writes a whole list with Java serialization to one fixed file in the app's files directory,
 * replacing earlier content. Every element must be Serializable or writeObject throws. Errors are
 * only logged, and the stream is closed in finally.
 */
package com.dralelia.positionshoe.util;

import com.dralelia.positionshoe.PositionShoeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 把列表序列化保存到应用的files目录中(后保存的列表覆盖先前的)
 */
public class SaveSerializables {
	public static final String FILE_NAME = "serializables";

	public static void saveSerializables(List<?> list) {
		File file = new File(PositionShoeApplication.getContext().getFilesDir(), FILE_NAME);
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(list);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
