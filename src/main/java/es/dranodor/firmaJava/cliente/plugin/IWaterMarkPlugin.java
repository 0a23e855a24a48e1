package es.dranodor.firmaJava.cliente.plugin;

/**
 * Plugin de marca de agua de los documentos firmados.
 */
public interface IWaterMarkPlugin {
}
