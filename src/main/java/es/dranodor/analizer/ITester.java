package es.dranodor.analizer;

/** Prueba del entorno del cliente de firma. */
public interface ITester {

	/** Nombre corto de la prueba. */
	String getTestName();

	/** Ejecuta la prueba, dejando en el log lo comprobado. */
	boolean test() throws AnalizerException;
}
