package app.registry;

public interface RegistryEvent {
}
