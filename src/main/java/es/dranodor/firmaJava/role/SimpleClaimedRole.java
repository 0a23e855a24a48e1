package es.dranodor.firmaJava.role;

/**
 * Rol declarado formado por un simple texto.
 */
public class SimpleClaimedRole implements IClaimedRole {

	private String role = null;

	/**
	 * Stored as given; null is not rejected.
	 */
	public SimpleClaimedRole(String role) {
		this.role = role;
	}

	public String getRole() {
		return role;
	}
}
