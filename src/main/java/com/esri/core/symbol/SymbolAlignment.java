/*
 * Maps the text values "map" and "screen" to constants; fromString returns null for null, empty or
 * unmatched input, and toString gives the text back.
 */
package com.esri.core.symbol;

public enum SymbolAlignment {
    MAP("map"),SCREEN("screen");

    private String value;
    private SymbolAlignment(String value){
        this.value = value;
    } 

    public static SymbolAlignment fromString(String value){
        if (value == null || value.isEmpty()) {
            return null;
        }
        SymbolAlignment [] sas = values();
        for (SymbolAlignment sa:sas){
            if (sa.value.equals(value)) {
                return sa;
            }
        }
        
        return null;
    }
    
    @Override
    public String toString(){
      return value;
    }
}
