package app.transfer;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import app.log.AppLog;
import app.settings.FileUtils;
import app.settings.Utils;
import app.stp.pdu.DestinationListIe;
import app.stp.pdu.IeCodec;
import app.stp.pdu.IeException;
import app.stp.pdu.TransmissionBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/*****************************************************************
 * A scheduled transmission holds all files that are to be sent by a sender
 * node. It consists of a list of files, a list of destinations
 * for the files and the transfer entries for each file and destination.
 * resetTransfers() creates the list of transfer entries from the files
 * and destinations.
 * The status of the transfer entries is updated by calling refreshTransferStatus().
 */
public class ScheduledTransmission extends TransmissionBase {
    public ArrayList<TransferEntry> transfers = new ArrayList<>();
    public UUID transferId = UUID.randomUUID();
    public String title = "NoName";
    public int flags = IeCodec.currentSecondsSince1950();
    public int destination = 0;
    public int priority = 0;
    public ArrayList<FileElement> files = new ArrayList<>();
    public DestinationListIe destinationList = new DestinationListIe();

    File dir;


    public ScheduledTransmission(int typeId) {
        super(typeId);
    }

    /**
     * remove a file from our files list. this will also remove it from the transfers list
     */
    public void removeFile(UUID id) {

        ArrayList<TransferEntry> entries = new ArrayList<>();
        for(int i=0; i<transfers.size(); i ++) {
            TransferEntry te = transfers.get(i);
            if (te.destId.compareTo(id) == 0) {
                entries.add(te);
            }
        }
        transfers.removeAll( entries);

        FileElement fe = this.findFileById(id);
        files.remove(fe);

    }


    @Override
    public int bodyLength() {
        //CONVENTION: hierarchical transfer entries should be declared after
        // the parent file element
        int l = 4 + title.getBytes().length + 20 + 8 + 8 + 5;
        if (files != null)
            for (int i = 0; i < files.size(); i++)
                l += files.get(i).totalLength();
        if (transfers != null)
            for (int i = 0; i < transfers.size(); i++)
                l += transfers.get(i).totalLength();
        if (destinationList != null)
            l += destinationList.totalLength();
        return l;
    }


    /***
     * cancel the running task if it exists
     * always returns false
     */
    public boolean cancel() {
        boolean cancelled = false;
        AsyncTask task = TransferManager.findTask(this.transferId);
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        return cancelled;
    }

    /**
     * add a file to the scheduled transfer. return the new file element
     * the filename will have forward slashes and will be prefixed with a forward slash
     * if it was not included. The name is NOT URL-encoded
     */
    public FileElement addFile(String filename) {
        String f = filename.replace("\\", "/");
        if (f.charAt(0) != '/') //assure a forward slash at the beginning
            f = "/" + f;
        FileElement entry = this.findFileByName(f);
        if (entry != null)
            return entry; //already there

        entry = new FileElement(133);
        entry.fileName = f;
        entry.fileSize = FileUtils.getFileLength(f);
        long last = FileUtils.getFileModified(f);
        if (last != -1)
            entry.fileFlags = IeCodec.secondsSince1950Millis(last);
        else
            entry.fileFlags = 0;
        entry.fileId = UUID.randomUUID();
        entry.fileStatus = 1;
        files.add(entry);
        return entry;
    }

    /**
     * Add a transfer entry for the given file and destination
     */
    public void addTransfer(FileElement file, int port) {
        TransferEntry entry = new TransferEntry(131, this.transferId, file.fileId);
        entry.id = UUID.randomUUID();
        entry.destId = file.fileId;
        entry.fileId = this.transferId;
        entry.fileIndex = port;  //destination Asset Id
        entry.bytesDone = 0;
        entry.bytesTotal = file.fileSize;
        entry.status = 1;
        entry.file = file;
        transfers.add(entry);
    }

    /**
     * Add file transfers according to the file and destination settings
     */
    public void resetTransfers() {
        transfers.clear();
        for (int i = 0; i < files.size(); i++) {
            FileElement f = files.get(i);
            addTransfersForFile(f);
        }
    }

    public void addTransfersForFile(FileElement fileElement) {
        for (int k = 0; k < destinationList.getAssetIds().length; k++)
            addTransfer(fileElement, destinationList.getAssetIds()[k]);
    }

    /**
     * Check if all transfers of this transmission are complete
     */
    public boolean isComplete() {
        int count = transfers.size();
        for (int i = 0; i < transfers.size(); i++) {
            TransferEntry entry = transfers.get(i);
            if (entry.status == 2)
                count--;
        }
        return (count == 0);
    }


    /**
     * Extract transfer entries from the body
     */
    @SuppressLint("DefaultLocale")
    public void decode(DataInputStream in) throws IeException, IOException {
        int id = IeCodec.peekId(in);
        int headerLength = IeCodec.readHeader(in, typeId);
        AppLog.debug("FTS", String.format("**ScheduledTransmission: Length: %d", headerLength));
        int length = headerLength;
        int decoded = 0;
        while (length > 0) {
            id = IeCodec.peekId(in);
            switch (id) {
                case 32:
                    title = IeCodec.readString(in, id);
                    length -= (4 + title.getBytes().length);
                    decoded += (4 + title.getBytes().length);
                    break;

                case 46:
                    flags = IeCodec.readIntBigEndian(in, id);
                    length -= 8;
                    decoded += 8;
                    break;

                case 100:
                    destination = IeCodec.readIntBigEndian(in, id);
                    length -= 8;
                    decoded += 8;
                    break;

                case 113:
                    priority = IeCodec.readByte(in, id);
                    length -= 5;
                    decoded += 5;
                    break;


                case 131: {
                    TransferEntry entry = new TransferEntry(131);
                    entry.decode(in);
                    if (transfers == null)
                        transfers = new ArrayList<TransferEntry>();
                    transfers.add(entry);
                    AppLog.debug("FTS", String.format("DECODE Transfer-ID: %s", Utils.uuidToHex(entry.id)));
                    AppLog.debug("FTS", String.format(">>FTSPDU ....adding Transfer to %d.%d ", (entry.fileIndex >> 16) & 0xFFFF, entry.fileIndex & 0xFFFF));
                    length -= entry.totalLength();
                    decoded += entry.totalLength();
                }
                break;

                case 97:
                    transferId = IeCodec.readGuid(in, id);
                    length -= 20;
                    decoded += 20;
                    break;

                case 133: {
                    FileElement file = new FileElement(133);
                    file.decode(in);
                    if (files == null)
                        files = new ArrayList<FileElement>();
                    files.add(file);
                    AppLog.debug("FTS", String.format("DECODE File-ID: %s", Utils.uuidToHex(file.fileId)));
                    AppLog.debug("FTS", String.format(">>FTSPDU ....adding File = %s ", file.fileName));
                    length -= file.totalLength();
                    decoded += file.totalLength();
                }
                break;

                case 35: {
                    destinationList = new DestinationListIe();
                    destinationList.decode(in);
                    length -= destinationList.totalLength();
                    decoded += destinationList.totalLength();
                }
                break;

                default: {
                    // an element this request does not use is skipped (at the end of the input
                    // the header read throws)
                    int skipLength = IeCodec.readHeader(in, id);
                    if (in.skipBytes(skipLength) != skipLength)
                        throw new IeException(id, String.format("unable to skip %d bytes of IE %d", skipLength, id));
                    length -= (4 + skipLength);
                    decoded += (4 + skipLength);
                }
                break;
            }
        }
        AppLog.info("FTS", String.format("*** Decoded IE_TransferReq: %s with %d bytes remaining ", this.toString(), length));
        if (headerLength != decoded) {
            throw new IeException(typeId, String.format("decoded length %d does not match header length decleration %d ", decoded, headerLength));
        } else {
            createDirectory(); //make the directory for the transfer req if it doesn't exist.
            if (files != null) {
                for (int i = 0; i < files.size(); i++) {
                    FileElement file = files.get(i);
                    if (!isInsideDirectory(fileFor(file)))
                        throw new IeException(typeId, String.format("file name %s is outside the transfer directory", file.fileName));
                }
            }
        }
    }

    /**
     * check that the given file resolves to a location inside the transfer directory
     */
    private boolean isInsideDirectory(File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    /**
     * Write transfer entries into the body
     */
    public void encode(DataOutputStream out) throws IOException {
        int length = bodyLength();
        IeCodec.writeHeader(out, typeId, length);
        IeCodec.writeGuid(out, 97, transferId);
        IeCodec.writeString(out, 32, title);
        IeCodec.writeInt(out, 46, flags);
        IeCodec.writeInt(out, 100, destination);
        IeCodec.writeByte(out, 113, priority);

        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                FileElement file = files.get(i);
                file.encode(out);
            }
        }
        if (transfers != null) {
            for (int i = 0; i < transfers.size(); i++) {
                TransferEntry entry = transfers.get(i);
                entry.encode(out);
            }
        }
        if (destinationList != null)
            destinationList.encode(out);
    }

    /**
     * check if files were received
     */
    public boolean allFilesReceived() {
        if (this.files.size() == 0)
            return false;
        boolean allReceived = true;
        for (int i = 0; i < files.size(); i++) {
            FileElement element = files.get(i);
            if (element.fileStatus != 2) {
                allReceived = false;
                break;
            }
        }
        return allReceived;
    }

    /**
     * Check the existence of the files for this transfer
     */
    public boolean allFilesExist() {
        if (this.files.size() == 0)
            return false;
        boolean allExist = true;
        for (int i = 0; i < files.size(); i++) {
            FileElement element = files.get(i);
            File file = this.fileFor(element);
            if (!file.exists() || file.length()!=element.fileSize) {
                allExist = false;
                break;
            }
        }
        return allExist;
    }

    /**
     * Find a file element by name from the files collection
     */
    public FileElement findFileByName(String filename) {
        FileElement found = null;
        for (int i = 0; i < files.size(); i++) {
            FileElement entry = files.get(i);
            if (entry.fileName.equalsIgnoreCase(filename)) {
                found = entry;
                break;
            }
        }
        return found;
    }

    /**
     * Find a file Element with a file id
     */
    public FileElement findFileById(UUID id) {
        FileElement found = null;
        for (int i = 0; i < files.size(); i++) {
            FileElement f = files.get(i);
            if (f.fileId.compareTo(id) == 0) {
                found = f;
                break;
            }
        }
        return found;
    }

    /**
     * find a transferEntry with a certain id
     */
    public TransferEntry findTransferById(UUID id) {
        TransferEntry entry = null;
        for (int i = 0; i < transfers.size(); i++) {
            TransferEntry candidate = transfers.get(i);
            if (candidate.id.compareTo(id) == 0) {
                entry = candidate;
                break;
            }
        }
        return entry;
    }

    /**
     * return a short description about the transfer
     */
    public String describe() {
        return String.format(Locale.US, "%s(%d files | %d dests)", title, files.size(), destinationList.assetIds.size());
    }

    /**
     * Get the status for all the transfers
     */
    public void refreshTransferStatus() {
        ArrayList<TransferEntry> selectedTransfers = selectTransfers();
        if (selectedTransfers.size() == 0)
            return;

        for (int i = 0; i < selectedTransfers.size(); i++) {
            TransferEntry entry = selectedTransfers.get(i);
            FileElement element = entry.file;
            File file = this.fileFor(element);
            if (!file.exists())
                entry.bytesDone = 0;
            else
                entry.bytesDone = file.length();
            if (element.fileStatus == 2) {
                if (entry.bytesDone == element.fileSize)
                    entry.status = 6;
                else
                    entry.status = 5;
            } else
                entry.status = 1;
        }
    }


    /**
     * Get the file object for the received file
     */
    public File fileFor(FileElement fe) {
        return new File(dir, fe.getFileName());
    }

    /**
     * Get the file object for the received file for this entry
     */
    public File fileForTransfer(TransferEntry entry) {
        FileElement f = findFileById(entry.destId);
        return fileFor(f);
    }

    /**
     * select the transfers relevant for a single destination,
     * the transferEntries that belong to the given destination
     * are selected only.
     */
    public ArrayList<TransferEntry> selectTransfers() {
        int count = 0;
        ArrayList<TransferEntry> selected = new ArrayList<TransferEntry>(count);
        if (this.isSingleDestination()) {
            if (files.size() == 0 || destinationList.assetIds.size() == 0)
                return selected;
        } else if (destinationList.assetIds.size() == 0 || transfers.size() == 0) {
            return selected;
        }

        if (this.isSingleDestination()) {
            count = files.size();
            selected = new ArrayList<TransferEntry>(count);
            int destId = destinationList.assetIds.get(0);
            for (int i = 0; i < transfers.size(); i++)
                if (transfers.get(i).fileIndex == destId) {
                    selected.add(transfers.get(i));
                }
        } else {
            count = transfers.size() / destinationList.assetIds.size();
            selected = new ArrayList<TransferEntry>(count);
            //for multiple destinations, just pick out the transfers with our local id
            for (int i = 0; i < transfers.size(); i++) {
                TransferEntry entry = transfers.get(i);
                if (entry.fileIndex == TransferManager.getLocalPort())
                    selected.add(entry);
            }
        }
        return selected;
    }

    @Override
    public String toString() {
        return describe();
    }


    public File uploadFile(FileElement file) {
        File sendFile = new File(file.fileName);
        if (!sendFile.exists())
            AppLog.error("FTS", "upload file does not exist! " + sendFile.getAbsolutePath());
        return sendFile;
    }

    public File getDirectory() {
        if (dir == null)
            createDirectory();
        return dir;
    }


    public boolean isRunning() {
        boolean running = false;
        AsyncTask task = TransferManager.findTask(this.transferId);
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return true;
        }
        return running;
    }

    /**
     * create a directory for a the scheduled transfer. The directory name is of the form:
     * base/destinationNode.destinationPort/transferId/
     *
     * @return the File representing the transfer directory
     */
    public File createDirectory() {

        int node = (destination >> 16) & 0xFFFF;
        int port = (destination) & 0xFFFF;
        String dirName = String.format(Locale.US, "%d.%d", node, port);

        String transferName = this.transferId.toString();
        String folder = String.format("%s/%s/%s/", TransferManager.getLocalUuidString(), dirName, transferName);
        dir = new File(folder);
        if (dir.exists() == false) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return true if the destination of this transmission is the local port, false otherwise
     */
    public boolean isSingleDestination() {
        return (destination == TransferManager.getLocalPort());
    }

    public void linkFiles() {
        for (int i = 0; i < transfers.size(); i++) {
            TransferEntry entry = transfers.get(i);
            FileElement f = findFileById(entry.destId);
            if (f != null)
                entry.file = f;
        }
    }
}
