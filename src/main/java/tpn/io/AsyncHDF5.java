/*
 * Writes arrays of doubles into HDF5 datasets, either directly or through a queue drained by a
 * timer. createDataset makes an empty, chunked, growable dataset under its group path and returns
 * the id that write and asyncWrite take. asyncWrite only queues; each timer tick writes one queued
 * item and flush writes all of them, with the semaphore keeping the two from writing at once.
 * close flushes, then closes every open group, dataset and datatype and finally the file.
 */
package tpn.io;

import static hdf.hdf5lib.H5.*;
import static hdf.hdf5lib.HDF5Constants.*;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class AsyncHDF5 extends TimerTask{

	public static int UNLIMITED = H5S_UNLIMITED;
	
	private Timer timer;
	private final long fileID;
	private final Semaphore semaphore;
	private final List<H5Data> h5Buffer;
	
	public void close() throws Exception{
		flush();
		int nopen = (int) H5Fget_obj_count(fileID, H5F_OBJ_GROUP | H5F_OBJ_DATASET | H5F_OBJ_DATATYPE);
		long obj_id[]=new long[nopen];
		H5Fget_obj_ids(fileID, H5F_OBJ_GROUP | H5F_OBJ_DATASET | H5F_OBJ_DATATYPE, 
		                nopen, obj_id);
		for (int i=0; i< obj_id.length; i++){
			 H5Oclose(obj_id[i]);
		}
		 H5Fclose(fileID);
	}
	
	public long createDataset(String path, long[] dims, long[] chunk) throws Exception{
		if (dims.length != chunk.length)
			throw new Exception("Maximum dataset dimensions and chunk dimensions must have same length!");
		
		// Every dimension starts at zero extent; write grows it, up to the maxima given in dims.
		long[] initialDims = new long[dims.length];
		Arrays.fill(initialDims, 0, initialDims.length, 0);
		
		if (!path.startsWith("/")){
			throw new Exception("Error on creating dataset: Not an absolute path!");
		}
		
		// For "/a/b/ds", groups a and b are opened or created in turn and left open for close to
		// release, and ds is created inside b.
		String[] groups = path.substring(1).split("/");
		int indiceDS;
		indiceDS = groups.length - 1;
		
		long pai = fileID;
		for (int i = 0; i < indiceDS; i++){
			if (H5Lexists(pai, groups[i], H5P_DEFAULT)){
				pai = H5Gopen(pai, groups[i], H5P_DEFAULT);
			} else {
				pai = H5Gcreate(pai, groups[i], H5P_DEFAULT, H5P_DEFAULT, H5P_DEFAULT);
			}
		}
		
		long dSpace = H5Screate_simple(initialDims.length, initialDims, dims);
		long dProp = H5Pcreate(H5P_DATASET_CREATE);
		// HDF5 can extend a dataset only when it uses chunked layout.
		H5Pset_chunk(dProp, chunk.length, chunk);

		long dataset = H5Dcreate(pai, groups[indiceDS], H5T_NATIVE_DOUBLE, dSpace, H5P_DEFAULT, dProp, H5P_DEFAULT);
		H5Sclose(dSpace);
		H5Pclose(dProp);
		return dataset;
	}
	
	public void write(long dataset, double[] data, long[] start, long[] count) throws Exception{
		long dSpace = H5Dget_space(dataset);
		int dims = H5Sget_simple_extent_ndims(dSpace);
		
		if (!(start.length == dims && count.length == dims)) {
			H5Sclose(dSpace);
			throw new Exception("Dataset dimensions must match with start and count dimensions!");
		}
		
		// The memory space has the shape of count, so data must hold the product of the counts;
		// for example count {2, 3} takes 6 doubles.
		long memSpace = H5Screate_simple(dims, count, null);
		long[] oldDims = new long[dims];
		H5Sget_simple_extent_dims(dSpace, oldDims, null);
		// The extent grows to start + count in each dimension, for example start 10 and count 5
		// give an extent of 15, and never shrinks below what is already written.
		long[] newDims = new long[dims];
		for (int i = 0; i < dims; i++)
			newDims[i] = Math.max(oldDims[i], start[i] + count[i]);
		H5Dset_extent(dataset, newDims);
		H5Sclose(dSpace);
		// Fetched again because the dataspace read before set_extent still has the old extent.
		dSpace = H5Dget_space(dataset);
		H5Sselect_hyperslab(dSpace, H5S_SELECT_SET, start, null, count, null);
		long type = H5Dget_type(dataset);
		H5Dwrite(dataset, type, memSpace, dSpace, H5P_DEFAULT, data);
		H5Tclose(type);
		H5Sclose(dSpace);
		H5Sclose(memSpace);
	}
	
	public void asyncWrite(long dataset, double[] data, long[] start, long[] count) throws Exception {
		h5Buffer.add(new H5Data(dataset, data, start, count));
	}
	
	public void flush() throws Exception {
		// The semaphore is shared with run, so a flush and a timer tick never write at once; items
		// added while the loop runs are written too.
		semaphore.acquire();
		try {
			while (h5Buffer.size() > 0){
				H5Data data = h5Buffer.remove(0);
				write(data.datasetID, data.data, data.offset, data.size);
			}
		} finally {
			semaphore.release();
		}
	}
	
	public void schedule(int period){
		timer = new Timer();
		// The first run is immediate, then it repeats every period milliseconds; a TimerTask can
		// be scheduled only once.
		timer.schedule(this, 0, period);
	}
	
	public void stop(){
		timer.cancel();
	}

	@Override
	public void run() {
		try {
			semaphore.acquire();
			try {
				H5Data data = h5Buffer.remove(0);
				write(data.datasetID, data.data, data.offset, data.size);
			} finally {
				semaphore.release();
			}
		} catch (IndexOutOfBoundsException except){
			// nothing buffered to write
		} catch (Exception e){
			System.out.println(e.getMessage());
		}
	}

	public AsyncHDF5(String filename, String directory, int mode) throws Exception{
		fileID = H5Fcreate(Paths.get(directory, filename).toString(), mode, H5P_DEFAULT, H5P_DEFAULT);
		h5Buffer = Collections.synchronizedList(new LinkedList<H5Data>());
		semaphore = new Semaphore(1);
	}

}
