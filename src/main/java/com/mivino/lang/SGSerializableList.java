/*
 * Reads and writes a list of Marshallable elements as a variable-length count followed by each
 * element, creating each element for reading from the stored class.
 */
package com.mivino.lang;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 可序列化的List，该类可获得由cls所指定的类的可序列化列表
 * 
 * 
 */
public class SGSerializableList<E extends Marshallable> extends
		ArrayList<E> implements Marshallable {

	private static final long serialVersionUID = 3563894552762726849L;

	private Class<?> cls = null;

	/**
	 * @param cls 元素类
	 */
	public SGSerializableList(Class<? extends Marshallable> cls) {
		this.cls = cls;
	}

	/**
	 * 从缓冲中读取列表内容
	 * 
	 * @param os 缓冲
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void serializeFrom(SerialBuffer os) {
		if (cls != null) {
			try {
				// Elements are appended to what the list already holds. A failed instantiation
				// stops the loop and leaves a partial list, and a failed count read becomes
				// IllegalStateException.
				int count = os.readVarLength();
				for (int i = 0; i < count; ++i) {
					E node = (E) cls.newInstance();
					os.readSerializable(node);
					add(node);
				}
			} catch (InstantiationException ex) {
				ex.printStackTrace();
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	/**
	 * 把列表内容序列化至缓冲
	 * 
	 * @param is
	 *            缓冲
	 */
	@Override
	public void serializeTo(SerialBuffer is) {
		int count = size();
		is.writeVarLength(count);
		for (int i = 0; i < count; ++i) {
			is.writeSerializable(get(i));
		}
	}
}
