package zennotra.tb2basics;

/**
 * Implemented by objects whose behaviour changes in expert mode.
 */
public interface ExpertModeCapable {
	/**
     * Utilise pour appliquer le mode expert
     * a un objet.
     */
    public void applyExpertMode();
}
