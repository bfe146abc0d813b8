package ist.palcom.eclipse.xml.editors;

/**
 * Declares no members, so it holds no state or behaviour.
 */
public class XMLDocumentProvider{
}
