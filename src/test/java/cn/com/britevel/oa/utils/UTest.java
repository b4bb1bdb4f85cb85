/*
 * Checks U's EMAP request builders and two of its response helpers. The first test uses reflection
 * to find every public no-argument method of U returning EMAPParamsU and invokes each one without
 * an instance. Each must give a distinct api code plus the shared app code, version v1 and a
 * non-empty token. The second test checks when aotuBase64Decode decodes its input and what isJson
 * accepts.
 */
package cn.com.britevel.oa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.britevel.oa.http.bean.EMAPParamsU;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UTest {

    /** The EMAP stand-in dispatches on apicode, so every call must carry its own. */
    @Test
    public void everyEmapCallHasItsOwnApiCodeAndTheSharedSystemValues() throws Exception {
        Set<String> apiCodes = new HashSet<>();
        int calls = 0;
        for (Method m : U.class.getDeclaredMethods()) {
            if (m.getReturnType() == EMAPParamsU.class && Modifier.isPublic(m.getModifiers()) && m.getParameterTypes().length == 0) {
                // invoke(null) needs a static method; a matching instance method would throw here
                // rather than fail an assertion.
                EMAPParamsU p = (EMAPParamsU) m.invoke(null);
                calls++;
                // Set.add returns false on a repeat, so the method name in the message points at
                // the builder that reuses an api code.
                assertTrue(m.getName(), apiCodes.add(p.getApiCode()));
                assertEquals(MangoC.APPCODE, p.getAppCode());
                assertEquals("v1", p.getApiVersion());
                assertFalse(p.getToken().isEmpty());
            }
        }
        // Pins the number of builders found, so adding or removing one means changing this number.
        assertEquals(42, calls);
        assertEquals("ldap", U.getEMAPEncryptionLDAPParams3().getTarget());
    }

    @Test
    public void returnDescIsDecodedOnlyWhenItIsBase64OfReadableText() throws Exception {
        String encoded = Base64.encodeToString("用户名或密码错误".getBytes("UTF-8"), Base64.NO_WRAP);
        assertEquals("用户名或密码错误", U.aotuBase64Decode(encoded));
        // Text that is not Base64 comes back unchanged.
        assertEquals("成功", U.aotuBase64Decode("成功"));
        // "abcd" is valid Base64 but decodes to bytes that are not UTF-8 text
        assertEquals("abcd", U.aotuBase64Decode("abcd"));
        // Both object and array forms count as JSON; plain text does not.
        assertTrue(U.isJson("{\"returnCode\":\"MS000A000\"}"));
        assertTrue(U.isJson("[1,2]"));
        assertFalse(U.isJson("成功"));
    }
}
