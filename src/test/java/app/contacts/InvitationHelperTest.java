package app.contacts;

import static org.junit.Assert.assertEquals;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * Invitations of a record: with no list given, filterInvitations loads them
 * (GV_SelectMessageRequestDetails_710) for its parent and owner codes.
 */
public class InvitationHelperTest {

    @Test
    public void invitationsAreLoadedForTheGivenParentAndOwner() {
        final Map<Integer, Object> params = new HashMap<Integer, Object>();
        final RemoteProcedureInterface procedure = (RemoteProcedureInterface) Proxy.newProxyInstance(
                RemoteProcedureInterface.class.getClassLoader(), new Class[] {RemoteProcedureInterface.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "setParamValue":
                            params.put((Integer) args[0], args[1]);
                            return null;
                        case "executeQuery":
                            return 0;
                        case "moveNext":
                            return false;
                        case "close":
                            return null;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        final GlobalPoolInterface pool = (GlobalPoolInterface) Proxy.newProxyInstance(
                GlobalPoolInterface.class.getClassLoader(), new Class[] {GlobalPoolInterface.class},
                (proxy, method, args) -> procedure);
        AbstractApplication app = new AbstractApplication(null, null, (JFrame) null, null) {
            @Override
            public GlobalPoolInterface getGlobalPool() {
                return pool;
            }
        };
        InvitationHelper.filterInvitations(app, null, 7, 40, false, false, 0);
        assertEquals(40, params.get(2)); // parentCode
        assertEquals(7, params.get(3)); // ownerCode
    }
}
