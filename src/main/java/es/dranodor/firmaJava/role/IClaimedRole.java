package es.dranodor.firmaJava.role;

/**
 * Rol declarado por el firmante (SignerRole/ClaimedRoles de XAdES).
 */
public interface IClaimedRole {

	/**
	 * @return texto del rol declarado
	 */
	String getRole();
}
