package actors;

/**
 * Resultat bàsic per a totes les classes que han d'informar del resultat final
 * de la seva petició. Els resultats concrets en deriven.
 */
public class ActorResult {}
