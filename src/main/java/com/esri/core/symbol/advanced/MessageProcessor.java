package com.esri.core.symbol.advanced;

import android.os.Environment;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.RuntimeHelper;
import com.esri.core.internal.symbol.advanced.MessageProcessorInternal;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.advanced.SymbolDictionary.DictionaryType;

import java.io.FileNotFoundException;

/**
 * The MessageProcessor processes messages and renders the resulting symbols in a MessageGroupLayer.
 */
public class MessageProcessor {
	
	static {
		// Runs once at class load, before any processor is created.
		RuntimeHelper.initialize();
	}
	
	protected static String defaultDictionaryFolder;
	private static String DICTIONARY_SUBPATH = "/ArcGIS/SymbolDictionary";
	static {
		// "/sdcard" is the fallback. It is replaced by the platform external storage path only
		// when that storage is mounted. Unlike the other defaults, this path has no trailing
		// slash.
		defaultDictionaryFolder = "/sdcard"+DICTIONARY_SUBPATH;
		
		String sdCardState = Environment.getExternalStorageState();
		if (sdCardState.equals(Environment.MEDIA_MOUNTED))
			defaultDictionaryFolder = Environment.getExternalStorageDirectory().getPath()+DICTIONARY_SUBPATH;
	}
	
	private String dictionaryFolder;
	private SymbolDictionary symbolDictionary;
	private DictionaryType dictionaryType;
	
	private MessageProcessorInternal internalProcessor;
	
	/**
	 * Instantiates a MessageProcessor for a MessageGroupLayer that has no MessageProcessor bound to it yet,
	 * using the default dictionary folder.
	 * @param dictionaryType the type of dictionary used
	 * @param messageGroupLayer the MessageGroupLayer that will display the processed messages
	 */
	public MessageProcessor(DictionaryType dictionaryType, MessageGroupLayer messageGroupLayer) {
		// The default folder is fixed when the class is loaded. Storage that is mounted later does
		// not change it.
		this(dictionaryType, messageGroupLayer, defaultDictionaryFolder);
	}
	
	/**
	 * Creates a message from a graphic
	 * @param graphic the graphic to create the message from
	 * @return the message that has been created from the graphic
	 */
	public Message createMessageFrom(Graphic graphic) {
		return internalProcessor.createMessageFromGraphic(graphic);
	}
	
	/**
	 * Returns the default spatial reference used for messages when none is specified in the message.
	 * @return returns the spatial reference
	 */
	public SpatialReference getDefaultMessageSpatialReference() {
		return internalProcessor.getDefaultSpatialReference();
	}
	
	/**
	 * Gets the type of dictionary used by the MessageProcessor
	 * @return the dictionary type
	 */
	public DictionaryType getDictionaryType() {
		return this.dictionaryType;
	}
	
	/**
	 * Returns the Graphic that was created for the Message corresponding to the ID
	 * @param messageId the id of the Message
	 * @return the graphic that was create for the Message with matching ID
	 */
	public Graphic getGraphic(String messageId) {
		return internalProcessor.getGraphic(messageId);
	}
	
	/**
	 * Returns the TYPES/names of messages supported by the MessageProcessor
	 * @return TYPES/names of messages supported by the MessageProcessor
	 */
	public String[] getMessageTypesSupported() {
		return internalProcessor.getMessageTypes();
	}
	
	/**
	 * Returns the symbol dictionary associated with the MessageProcessor
	 * @return the symbol dictionary associated with the MessageProcessor
	 */
	public SymbolDictionary getSymbolDictionary() {
		// Created lazily on first call. If the dictionary file is missing, the error is printed,
		// null is returned, and the next call tries again.
		if (this.symbolDictionary == null) {
			// Create the dictionary
			try {
				symbolDictionary = new SymbolDictionary(this.dictionaryType, dictionaryFolder);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return this.symbolDictionary;
	}
	
	/**
	 * Process the Message
	 * @param message the message to be processed
	 * @return true is the message was successfully processed, false otherwise.
	 */
	public boolean processMessage(Message message) {
		return internalProcessor.processMessage(message);
	}
	
	/**
	 * Sets the default spatial reference to be used for any message that doesn't specify one itself
	 * @param spatialRef the spatial reference to use
	 */
	public void setDefaultMessageSpatialReference(SpatialReference spatialRef) {
		internalProcessor.setDefaultSpatialReference(spatialRef);
	}

	/**
	 * Instantiates a MessageProcessor and gives it the MessageGroupLayer that is will keep track of.
	 * @param dictionaryType the type of dictionary needed for the conversion
	 * @param messageGroupLayer the symbol layer that will keep track of all messages processed by this MessageProcessor
	 * @param dictionaryFolder the root folder where the native symbol dictionaries are found
	 */
	public MessageProcessor(DictionaryType dictionaryType, MessageGroupLayer messageGroupLayer,
				String dictionaryFolder) {
		// Uses a symbol scale of 1.0.
		this(dictionaryType, messageGroupLayer, dictionaryFolder, 1.0);
	}
	
	/**
	 * Creates a message from a string
	 * @param text the string to create the message from
	 * @return the message that has been created from the string
	 */
	public Message createMessageFrom(String text) {
		return internalProcessor.createMessageFromString(text);
	}
	
	/**
	 * Instantiates a MessageProcessor and gives it the MessageGroupLayer that is will keep track of.
	 * @param dictionaryType the type of dictionary needed for the conversion
	 * @param messageGroupLayer the symbol layer that will keep track of all messages processed by this MessageProcessor
	 * @param dictionaryFolder the root folder where the native symbol dictionaries are located
	 * @param symbolScale the scale defined for the symbols of this MessageProcessor
	 */
	public MessageProcessor(DictionaryType dictionaryType, MessageGroupLayer messageGroupLayer,
			String dictionaryFolder, double symbolScale) {
		
		// The layer is required, and it can be bound to only one processor.
		if (messageGroupLayer == null)
			throw new IllegalArgumentException("MessageGroupLayer cannot be null");
		if (messageGroupLayer.getMessageProcessor() != null)
			throw new IllegalArgumentException("MessageGroupLayer already has the MessageProccesor bound to it");
	
		// A null dictionaryType throws NullPointerException here. The internal processor receives
		// the type's text ("Mil2525C" or "App6B") and the layer's ID.
		internalProcessor = new MessageProcessorInternal(dictionaryType.toString(), messageGroupLayer.getID(), 
			messageGroupLayer.getAddGraphicsLayerRequestCallbackHandle(), dictionaryFolder, symbolScale);
		
		// Fields are assigned only after the internal processor has been created.
		this.dictionaryFolder = dictionaryFolder;
		this.dictionaryType = dictionaryType;
	}
	

}
