package com.talbetec.logmx.gotosource.util;

/**
 * Plugin loggeri arayüzü.
 */
public interface PluginLogger {
    /**
     * Bilgi mesajı logla.
     * @param message Loglanacak mesaj
     */
    void info(String message);
    
    /**
     * Hata mesajı logla.
     * @param message Loglanacak mesaj
     */
    void error(String message);
    
    /**
     * Hata mesajı logla.
     * @param message Loglanacak mesaj
     * @param exception Hata nesnesi
     */
    void error(String message, Throwable exception);
}
