package app.transfer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.entity.FileEntity;

/**
 * 
 *	HTTP Entity which overrides writeTo and adds SHA-512 digest.
 *
 */
public class HashingFileEntity extends FileEntity {
	
	/** Transfer Task */
	private FileTransferTask  transfer;
	/** File Record which we are writing */
	private FileElement       fileRecord;

	/** Digest output stream */
	private DigestOutputStream dstream;

	/** HashingFileEntity
 * @param transfer : The transfer task
 * @param file : The file to write
 * @param contentType : Content Type
 * @param dest : the FileElement object corresponding to the file which is going to be output */
	
	public HashingFileEntity(FileTransferTask transfer, File file, String contentType,FileElement  dest) {
		super(file, contentType);
		fileRecord = dest;
		this.transfer = transfer;

	}
	
	/** Returns SHA-512 message digest as a hex string */
	public String getDigestHex()
	{
		// Valid only after writeTo. digest() resets the digest, so a second call returns the hash
		// of no data.
		MessageDigest md = dstream.getMessageDigest();
		byte digest[] = md.digest();
		
		StringBuffer hexString = new StringBuffer();
		for (int i=0; i< digest.length; i++) {
			hexString.append(String.format("%02x", 0xFF & digest[i]));
		}
		
		return hexString.toString();
	}
		
	@Override 
	public void writeTo(OutputStream outstream) throws IOException {
		boolean sha512Supported  = false;
		try {
			MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
			CountingOutputStream counter = new CountingOutputStream(outstream, this.fileRecord, this.transfer);
			
			// Bytes are hashed and counted as they pass through to outstream.
			dstream = new DigestOutputStream(counter, sha512);
			counter.setCounting(true);
			super.writeTo(dstream);
			counter.close();
			
			sha512Supported = true;
		} catch (NoSuchAlgorithmException e1) {
			
			e1.printStackTrace();
		}
		
		// A missing SHA-512 provider reaches the HTTP caller as an IOException rather than a
		// silent unhashed write.
		if (!sha512Supported) {
			throw new IOException("NoSuchAlgorithm-SHA-512");
			
		}
	}
}
