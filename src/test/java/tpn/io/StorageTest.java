/*
 * Exercises two kinds of storage. AsyncHDF5 writes rows into a dataset nested under groups, and
 * the file is read back with raw HDF5 calls. MongoDBUtils fetches the p3d file of a scenario from
 * a server that MongoLauncher starts and seeds.
 */
package tpn.io;

import static hdf.hdf5lib.H5.H5Dclose;
import static hdf.hdf5lib.H5.H5Dopen;
import static hdf.hdf5lib.H5.H5Dread;
import static hdf.hdf5lib.H5.H5Fclose;
import static hdf.hdf5lib.H5.H5Fopen;
import static hdf.hdf5lib.H5.getOpenIDCount;
import static hdf.hdf5lib.HDF5Constants.H5F_ACC_RDONLY;
import static hdf.hdf5lib.HDF5Constants.H5F_ACC_TRUNC;
import static hdf.hdf5lib.HDF5Constants.H5P_DEFAULT;
import static hdf.hdf5lib.HDF5Constants.H5S_ALL;
import static hdf.hdf5lib.HDF5Constants.H5T_NATIVE_DOUBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import mongo.MongoLauncher;

public class StorageTest {

    /**
     * Sample files are found under the directory given by the basedir system property.
     */
    private final String sample = System.getProperty("basedir") + "/stubs/sample/";

    /**
     * The timeout makes a background writer that never finishes fail the test rather than hang it.
     */
    @Test(timeout = 20000)
    public void asyncHDF5WritesADatasetUnderGroups() throws Exception {
        // The baseline count of open HDF5 identifiers, compared again after close.
        int open = getOpenIDCount();
        File directory = Files.createTempDirectory("h5").toFile();
        AsyncHDF5 h5 = new AsyncHDF5("log.h5", directory.getPath(), H5F_ACC_TRUNC);
        long dataset = h5.createDataset("/vessel/position/x", new long[] {AsyncHDF5.UNLIMITED}, new long[] {4});
        h5.asyncWrite(dataset, new double[] {1, 2, 3}, new long[] {0}, new long[] {3});
        h5.asyncWrite(dataset, new double[] {4, 5}, new long[] {3}, new long[] {2});
        // Rewriting an earlier row keeps the rows after it; a write that fails leaves the rest.
        h5.asyncWrite(dataset, new double[] {9}, new long[] {1}, new long[] {1});
        // A two-dimensional offset and count on this one-dimensional dataset make the write fail;
        // the failure surfaces at flush.
        h5.asyncWrite(dataset, new double[] {6}, new long[] {0, 0}, new long[] {1, 1});
        assertThrows(Exception.class, h5::flush);
        h5.close();
        // Every handle opened on the way is closed again.
        assertEquals(open, getOpenIDCount());
        long file = H5Fopen(new File(directory, "log.h5").getPath(), H5F_ACC_RDONLY, H5P_DEFAULT);
        long read = H5Dopen(file, "/vessel/position/x", H5P_DEFAULT);
        // Five values cover rows 0 to 4 written above; row 1 should now read 9.
        double[] values = new double[5];
        H5Dread(read, H5T_NATIVE_DOUBLE, H5S_ALL, H5S_ALL, H5P_DEFAULT, values);
        H5Dclose(read);
        H5Fclose(file);
        assertArrayEquals(new double[] {1, 9, 3, 4, 5}, values, 0);
    }

    @Test
    public void p3dOfAScenarioIsFetchedIntoTheTempDirectory() throws Exception {
        // Port 0 takes a free port. The .json file becomes a document in collection "scenarios",
        // and supply.p3d goes into GridFS bucket "p3ds".
        String address = MongoLauncher.start(0, sample + "dp_trial.json", sample + "supply.p3d");
        String path = MongoDBUtils.getP3DFromScenario(address, "smh", "dp_trial");
        // The fetched file lands in java.io.tmpdir under its stored name.
        assertEquals(Paths.get(System.getProperty("java.io.tmpdir"), "supply.p3d").toString(), path);
        // The bytes are compared whole, so any change in transfer shows up.
        assertArrayEquals(Files.readAllBytes(Paths.get(sample, "supply.p3d")), Files.readAllBytes(Paths.get(path)));
    }
}
