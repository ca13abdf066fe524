package app.registry;

public interface RegistryListener {
    void handle(RegistryEvent event);
}
