package com.esri.core.symbol.advanced;

import com.esri.android.map.GroupLayer;
import com.esri.core.symbol.advanced.SymbolDictionary.DictionaryType;

/**
 * Lays out data based on the received messages.
 *
 */
public class MessageGroupLayer extends GroupLayer {

	/** The Message processor. */
	private MessageProcessor messageProcessor;
	
	/**
	 * Instantiates a new message group layer without a message processor.
	 */
	public MessageGroupLayer() {
	}
	
	/**
	 * Gets the message processor.
	 *
	 * @return the message processor
	 */
	public MessageProcessor getMessageProcessor() {
		return messageProcessor;
	}
	
	/**
	 * This fixed path differs from MessageProcessor's default, which is built from the mounted
	 * external storage directory.
	 */
	private static final String DEFAULT_DICTIONARY_FOLDER = "/sdcard/ArcGIS/SymbolDictionary/";
	
	/**
	 * Instantiates a new message group layer.
	 *
	 * @param dictionaryType the dictionary type
	 */
	public MessageGroupLayer(DictionaryType dictionaryType) {
		// Uses symbol size 1 and the fixed default folder.
		this(dictionaryType, 1, DEFAULT_DICTIONARY_FOLDER);
	}

	public MessageGroupLayer(DictionaryType dictionaryType, double symbolSize) {
		this(dictionaryType, symbolSize, DEFAULT_DICTIONARY_FOLDER);
	}

	/**
	 * Instantiates a new message group layer.
	 *
	 * @param dictionaryType the dictionary type
	 * @param resourceFilePath the folder of the dictionary resources
	 */
	public MessageGroupLayer(DictionaryType dictionaryType, String resourceFilePath) {
		// The processor is built before messageProcessor is assigned. This order is required
		// because the MessageProcessor constructor rejects a layer whose getMessageProcessor() is
		// non-null.
		this.messageProcessor = new MessageProcessor(dictionaryType, this, resourceFilePath, 1);
	}

	/**
	 * Instantiates a new message group layer.
	 *
	 * @param dictionaryType the dictionary type
	 * @param symbolSize the symbol size
	 * @param resourceFilePath the folder of the dictionary resources
	 */
	public MessageGroupLayer(DictionaryType dictionaryType, double symbolSize, String resourceFilePath) {
		this.messageProcessor = new MessageProcessor(dictionaryType, this, resourceFilePath, symbolSize);
	}
}
