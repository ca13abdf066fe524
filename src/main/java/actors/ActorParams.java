package actors;

/**
 * Estructura bàsica per a definir la petició que es fa a un Actor.
 * Les diferents classes de petició en deriven per a concretar-la.
 */
public class ActorParams {
}
