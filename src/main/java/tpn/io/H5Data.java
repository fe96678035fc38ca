/*
 * Holds a dataset ID with data, offset and size arrays, each copied on construction so later
 * changes to the caller's arrays don't reach it.
 */
package tpn.io;

import java.util.Arrays;

class H5Data {

	public final long datasetID;
	public final double[]data;
	public final long[]offset;
	public final long[]size;

	H5Data(long datasetID, double[]data, long[]offset,long[]size) {

		this.datasetID = datasetID;
		this.data = Arrays.copyOf(data, data.length);
		this.offset = Arrays.copyOf(offset, offset.length);
		this.size = Arrays.copyOf(size, size.length);
	}
}
