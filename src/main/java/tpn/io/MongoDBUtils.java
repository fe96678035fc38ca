package tpn.io;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCursor;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import org.bson.Document;

public class MongoDBUtils {

	/**
	 * Prompts the user to select a scenario from the MongoDB list
	 * 
	 * @param mongoDBURI
	 * @param mongoDBName
	 * @return
	 */
	public static String getScenarioName(
			String mongoDBURI,
			String mongoDBName) {
		
		// get list of scenarios
		final MongoClient mongoClient = new MongoClient(mongoDBURI);
	    // Expects at least one document in "scenarios". The dialog default is scenarios.get(0),
	    // which throws on an empty list.
	    final List<String> scenarios = new LinkedList<String>();
	    
	    final MongoCursor<Document> cursor = mongoClient.getDatabase(mongoDBName)
	    		.getCollection("scenarios")
	    		.find()
	    		.iterator();
	    
	    while (cursor.hasNext()) {
	    	
	    	// Every scenario document needs an "id" field, or toString() throws here.
	    	scenarios.add(cursor.next().get("id").toString());
	    }
	    cursor.close();
	    mongoClient.close();
	    
	    String scenarioName = (String)JOptionPane.showInputDialog(
	    		null,
				"Choose scenario:",
				"Select scenario",
				JOptionPane.QUESTION_MESSAGE,
				null,
				scenarios.toArray(),
				scenarios.get(0)); 
		
	    // Null means the user cancelled the dialog.
	    if (scenarioName != null) {
	    	return scenarioName;
	    } else {
	    	return null;
	    }
	    
	}
	
	/**
	 * Reads the path to the .p3d file related to the given scenario name,
	 * downloads the file to a temporary directory, and returns the full
	 * path to the file (including the name of the file).
	 * 
	 * @param mongoDBURI
	 * @param mongoDBName
	 * @param scenarioName
	 * @return
	 */
	public static String getP3DFromScenario(
			String mongoDBURI,
			String mongoDBName,
			String scenarioName) {
		
		final String tempDir = System.getProperty("java.io.tmpdir");
		final MongoClient mongoClient = new MongoClient(mongoDBURI);
		final MongoCursor<Document> cursor = mongoClient.getDatabase(mongoDBName).
			    getCollection("scenarios")
			    .find(new BasicDBObject("name", scenarioName))
			    .iterator();
		
		// Only the first document with this name is used. With no match, next() throws before any
		// download starts.
		final String p3dPath = (String)cursor.next().get("p3d");
		final DB db = mongoClient.getDB(mongoDBName);
		final GridFS gfsP3D = new GridFS(db, "p3ds");
		final GridFSDBFile p3dForOutput = gfsP3D.findOne(p3dPath);
		
		String p3dFile = Paths.get(tempDir, p3dPath).toString();
		try {
			
			// The GridFS filename is also the local file name under the temp directory. The
			// NullPointerException branch covers findOne returning null.
			p3dForOutput.writeTo(p3dFile);
			
		} catch (IOException e) {
			
			JOptionPane.showMessageDialog(
	    			null,
	    			e.getMessage(),
	    			"Error on getting p3d file from MongoDB",
	    			JOptionPane.ERROR_MESSAGE
	    			);
			p3dFile = null;
			
		} catch (NullPointerException e) {
			
			JOptionPane.showMessageDialog(
	    			null,
	    			e.getMessage(),
	    			"Error on getting p3d file from MongoDB",
	    			JOptionPane.ERROR_MESSAGE
	    			);
			p3dFile = null;
		}
		
		cursor.close();
		mongoClient.close();
		
		// Null when the download failed, as the caller expects.
		return p3dFile;
	}
}
