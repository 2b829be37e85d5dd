/*
 * Lists column value types, each tied to a fixed integer code: Null is -1 and the rest run 0 to 7
 * in declaration order.
 */
package app.loader;

public enum DbDataType {
	Null(-1), Int(0), Int16(1), Int32(2), Float(3), Double(4), Boolean(5), String(6), DateTime(7);

	private final int typeCode;

	DbDataType(int typeCode) {
		this.typeCode = typeCode;
	}
}
