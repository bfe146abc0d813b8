/*
 * Each test builds a fresh ComponentParser over one fixed component definition, calls parse, then
 * compares one getter's result with an expected constant. The expected values are sets, so order
 * does not matter. The parser must run parse before any getter is read. A separate test checks the
 * equality rules of the Requires value object, which the requires comparison depends on.
 */
package ist.palcom.st.test;

import ist.palcom.st.ComponentParser;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

public class ComponentParserTest extends TestCase {

    /**
     * The definition covers a scoped class name, a # comment line, file names containing spaces, a
     * repeated import and an export, so the parse tests exercise all of these in one input.
     */
    private static final String
        componentDefn =
            "component verySpecificName {\n" +
            "  class A\n" +
            "  class FooBar\n" +
            "  class someDir/Baz\n" +
            "  # comment about next class\n" +
            "  class _z102\n" +
            "  requires \"foo.prc\" as foo\n" +
            "  requires \"foo bar 17.prc\" as foobar\n" +
            "  import foo\n" +
            "  import foo\n" +
            "  import foobar\n" +
            "  mainclass Zub\n" +
            "  export fisk\n" +
            "}";
    
    private static final String
        componentName = "verySpecificName";
    
    private static final Set<String>
        componentClasses =
            new HashSet<String>
            (Arrays.asList(new String[] {"A",
            		                     "FooBar",
            		                     "someDir/Baz",
            		                     "_z102"}));
    
    /**
     * Each Requires pairs a file name with its alias; this set can equal the parser's result only
     * if Requires has value-based equals and hashCode.
     */
    private static final Set<Object>
    	requiresClauses =
    		new HashSet<Object>
    		(Arrays.asList
    				(new ComponentParser.Requires("foo.prc", "foo"),
    				 new ComponentParser.Requires("foo bar 17.prc", "foobar")));

    /**
     * The import lines map to consumes; foo appears once here although it is imported twice.
     */
    private static final Set<Object>
        consumeSpecs =
            new HashSet<Object>
            (Arrays.asList(new String[] {"foo", "foobar"}));
    
    private static final Set<Object>
        produceSpecs =
            new HashSet<Object>
            (Arrays.asList(new String[] {"fisk"}));
    
    private static final String
        mainclass = "Zub";
    
    /**
     * This test passes as long as parse throws nothing.
     */
    public void testParser() {
        ComponentParser p = getStandardComponentParser();
        p.parse();
    }
    
    public void testReadName() {
        ComponentParser p = getStandardComponentParser();
        p.parse();
        assertEquals(componentName, p.getComponentName());
    }
    
    /**
     * A new reader and parser per call means no parse state is shared between tests.
     */
    private ComponentParser getStandardComponentParser() {
        StringReader sr = new StringReader(componentDefn);
        ComponentParser p = new ComponentParser(sr);
        return p;
    }
    
    public void testReadClasses() {
        ComponentParser p = getStandardComponentParser();
        p.parse();
        assertEquals(componentClasses, p.getClasses());
    }

    /**
     * Equality is exact on both fields, so a trailing space in the file name, or a space inside
     * the alias, makes two instances unequal.
     */
    public void testRequiresValueObject() {
        ComponentParser.Requires r1 = 
            new ComponentParser.Requires("a b c", "foo67");
        ComponentParser.Requires r2 = 
            new ComponentParser.Requires("a b c", "foo67");
        ComponentParser.Requires r3b = 
            new ComponentParser.Requires("a b c ", "foo67");
        ComponentParser.Requires r5b = 
            new ComponentParser.Requires("a b c", "foo6 7");
        assertEquals(r1, r2);
        assertEquals(r1.hashCode(), r2.hashCode());
        assertFalse(r1.equals(r3b));
        assertFalse(r1.equals(r5b));
    }
    
    public void testReadRequires() {
        ComponentParser p = getStandardComponentParser();
        p.parse();
        assertEquals(requiresClauses, p.getRequires());
    }
    
    public void testReadConsumes() {
        ComponentParser p = getStandardComponentParser();
        p.parse();
        assertEquals(consumeSpecs, p.getConsumes());
    }

    public void testReadProduces() {
        ComponentParser p = getStandardComponentParser();
        p.parse();
        assertEquals(produceSpecs, p.getProduces());
    }

    public void testReadMainclass() {
        ComponentParser p = getStandardComponentParser();
        p.parse();
        assertEquals(mainclass, p.getMainClass());
    }
}
