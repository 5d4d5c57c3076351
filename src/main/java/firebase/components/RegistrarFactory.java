/*
 * Builds a Firebase component by delegating to the factory of the first component of a registrar
 * chosen by kind: 0 picks TransportRegistrar, any other value FirebaseInstallationsRegistrar. A
 * new registrar and component list are created on every create call.
 */
package firebase.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

public final class RegistrarFactory implements ComponentFactory {
    public final int kind;

    public RegistrarFactory(int kind) {
        this.kind = kind;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(ComponentContainer component) {
        return this.kind != 0 ? new FirebaseInstallationsRegistrar().getComponents().get(0).getFactory().create(component)
                : new TransportRegistrar().getComponents().get(0).getFactory().create(component);
    }
}
