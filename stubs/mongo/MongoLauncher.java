// Stand-in for the program's MongoDB server, which cannot be installed here: see README.
package mongo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.bson.Document;

import com.mongodb.MongoClient;
import com.mongodb.gridfs.GridFS;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Starts mongo-java-server with its memory backend on 127.0.0.1:27017 and loads the files named on
 * the command line into database "smh": each .json file as a document of collection "scenarios",
 * each other file into GridFS bucket "p3ds" under its file name. It stays up until stopped.
 */
public class MongoLauncher {

    public static void main(String[] args) throws IOException {
        System.out.println("MongoDB listening on " + start(27017, args));
    }

    /**
     * Port 0 takes a free one.
     *
     * @return the server's address, "127.0.0.1:port"
     */
    public static String start(int port, String... files) throws IOException {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        String address = "127.0.0.1:" + server.getLocalAddress().getPort();
        MongoClient client = new MongoClient(address);
        for (String file : files) {
            if (file.endsWith(".json"))
                client.getDatabase("smh").getCollection("scenarios")
                        .insertOne(Document.parse(Files.readString(Paths.get(file))));
            else
                new GridFS(client.getDB("smh"), "p3ds").createFile(new File(file)).save();
        }
        client.close();
        return address;
    }
}
