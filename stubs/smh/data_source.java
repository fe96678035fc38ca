// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoDatabase;

/**
 * A MongoDB database by URI and name; it connects on the first read only.
 */
public class data_source {

    private final String mURI;
    private final String mDBName;
    private MongoClient mClient;

    data_source(String uri, String dbName) {
        mURI = uri;
        mDBName = dbName;
    }

    synchronized MongoDatabase database() {
        if (mClient == null)
            mClient = new MongoClient(new MongoClientURI(mURI));
        return mClient.getDatabase(mDBName);
    }
}
