package dtv.util.pdf;

import com.lowagie.text.pdf.PdfWriter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Convenience class for adding/removing privileges when securing a PDF document.
 * Constructed privileges can be used by the PdfBuilder class when securing a 
 * PDF document with a password.
 * 
 * Usage: 
 * PdfPrivileges privs = PdfPrivileges.getPdfPrivileges();
 * 
 * // Allows copying of text and graphics from document
 * privs.allowCopy();
 * 
 * // Allows adding and modifying text annotations and filling in form fields
 * privs.allowFillIn();
 * 
 * // Allows printing the PDF document
 * privs.allowPrinting();
 * 
 * // Allows blind or visually impaired users to read the PDF document
 * privs.allowScreenReaders();
 */
public class PdfPrivileges {
    
    /**
     * A Set containing privileges granted by default
     */
    public static final Set<Integer> DEFAULT_ALLOWED_PRIVILEGES = 
        new HashSet<Integer>(Arrays.asList(new Integer[] {PdfWriter.ALLOW_PRINTING, 
                                                          PdfWriter.ALLOW_SCREENREADERS}));
    
    /**
     * A Set containing privileges denied by default
     */
    public static final Set<Integer> DEFAULT_DISALLOWED_PRIVILEGES = 
        new HashSet<Integer>(Arrays.asList(new Integer[] {PdfWriter.ALLOW_ASSEMBLY, 
                                                          PdfWriter.ALLOW_COPY, 
                                                          PdfWriter.ALLOW_FILL_IN, 
                                                          PdfWriter.ALLOW_MODIFY_ANNOTATIONS, 
                                                          PdfWriter.ALLOW_MODIFY_CONTENTS}));
    /**
     * Contains privileges that will be allowed when generating a 
     * bit mask for securing a PDF document.
     */
    private Set<Integer> _allowedPrivileges = new HashSet<Integer>();
    
    /**
     * Contains privileges that will be dis-allowed when generating a 
     * bit mask for securing a PDF document.
     */
    private Set<Integer> _disallowedPrivileges = new HashSet<Integer>();
    
    /**
     * Static method for generating an empty PdfPrivileges instance.
     * 
     * @return PdfPrivileges which asserts no privileges and can be used for adding privileges.
     */
    public static PdfPrivileges getPdfPrivileges() {
        return new PdfPrivileges();
    }
    
    /**
     * Static method for generating a PdfPrivileges instance with a set of 
     * default privileges.
     * 
     * Default privileges are:
     * Allows printing
     * Allows blind or visually impaired users to read the PDF document
     * 
     * @return a pre-populated PdfPrivileges instance.
     */
    public static PdfPrivileges getDefaultPdfPrivileges() {
        PdfPrivileges privileges = new PdfPrivileges();
        // The defaults are copied into the instance's own sets, so allow and disallow calls on the
        // result never change the static sets.
        privileges._allowedPrivileges.addAll(DEFAULT_ALLOWED_PRIVILEGES);
        privileges._disallowedPrivileges.addAll(DEFAULT_DISALLOWED_PRIVILEGES);
        return privileges;
    }
    
    /**
     * The constructor is private, so instances come only from the two factories.
     */
    private PdfPrivileges() { }
    
    /**
     * Add privileges to the list of allowed privileges.
     * Also removes privilege from disallowed list if necessary.
     * 
     * @param argPrivilege
     *            An Integer representing the privilege to be allowed.
     */
    private void allow(int argPrivilege) {
        // Together with disallow, this keeps the two sets disjoint, and the last call for a
        // privilege wins.
        _allowedPrivileges.add(argPrivilege);
        // Set has no remove(int), so the value is boxed and removed by equality.
        _disallowedPrivileges.remove(argPrivilege);
    }
    
    /**
     * Add privileges to the list of disallowed privileges.
     * Also removes privilege from allowed list if necessary.
     * 
     * @param argPrivilege
     *            An Integer representing the privilege to be disallowed.
     */
    private void disallow(int argPrivilege) {
        // This is the mirror of allow: the privilege ends up only in the disallowed set.
        _allowedPrivileges.remove(argPrivilege);
        _disallowedPrivileges.add(argPrivilege);
    }
    /**
     * Allows copying of text and graphics from document.
     */
    public void allowCopy() {
        allow(PdfWriter.ALLOW_COPY);
    }

    /**
     * Disallows copying of text and graphics from document.
     */
    public void disallowCopy() {
        disallow(PdfWriter.ALLOW_COPY);
    }
    
    /**
     * Allows adding and modifying text annotations and filling in form fields.
     */
    public void allowFillIn() {
        allow(PdfWriter.ALLOW_FILL_IN);
    }
    
    /**
     * Disallows adding and modifying text annotations and filling in form fields.
     */
    public void disallowFillIn() {
        disallow(PdfWriter.ALLOW_FILL_IN);
    }
    
    /**
     * Allows modification of contents by operations other than 
     * through the two operations defined by ALLOW_FILL_IN and 
     * ALLOW_MODIFY_ANNOTATIONS.
     */
    public void allowModifyContents() {
        allow(PdfWriter.ALLOW_MODIFY_CONTENTS);
    }
    
    /**
     * Disallows modification of contents by operations other than 
     * through the two operations defined by ALLOW_FILL_IN and 
     * ALLOW_MODIFY_ANNOTATIONS.
     */
    public void disallowModifyContents() {
        disallow(PdfWriter.ALLOW_MODIFY_CONTENTS);
    }
    
    /**
     * Allows printing the PDF document.
     */
    public void allowPrinting() {
        allow(PdfWriter.ALLOW_PRINTING);
    }
    
    /**
     * Disallows printing the PDF document.
     */
    public void disallowPrinting() {
        disallow(PdfWriter.ALLOW_PRINTING);
    }
    
    /**
     * Allows degraded (low resolution) printing of the PDF document.
     */
    public void allowDegradedPrinting() {
        allow(PdfWriter.ALLOW_DEGRADED_PRINTING);
    }
    
    /**
     * Disallows degraded (low resolution) printing of the PDF document.
     */
    public void disallowDegradedPrinting() {
        disallow(PdfWriter.ALLOW_DEGRADED_PRINTING);
    }
    
    /**
     * Allows blind or visually impaired users to read the PDF document.
     */
    public void allowScreenReaders() {
        allow(PdfWriter.ALLOW_SCREENREADERS);
    }
    
    /**
     * Disallows blind or visually impaired users from reading the PDF document.
     */
    public void disallowScreenReaders() {
        disallow(PdfWriter.ALLOW_SCREENREADERS);
    }
    
    /**
     * Allows modifying text annotations and filling in form fields.
     */
    public void allowModifyAnnotations() {
        allow(PdfWriter.ALLOW_MODIFY_ANNOTATIONS);
    }
    
    /**
     * Disallows modifying text annotations and filling in form fields.
     */
    public void disallowModifyAnnotations() {
        disallow(PdfWriter.ALLOW_MODIFY_ANNOTATIONS);
    }
    
    /**
     * Allows the assembly of the document.
     */
    public void allowAssembly() {
        allow(PdfWriter.ALLOW_ASSEMBLY);
    }
    
    /**
     * Disallows the assembly of the document.
     */
    public void disallowAssembly() {
        disallow(PdfWriter.ALLOW_ASSEMBLY);
    }
    
    /**
     * Bit mask builder for pdf privileges.
     * 
     * The bit mask returned by this method is composed as follows:
     * 
     * 1.  If the _disallowedPrivileges Set is empty, the starting mask is 0; otherwise it is the
     * complement of the bitwise OR of the disallowed privileges.
     * 2.  If the _allowedPrivileges Set is not empty, the bitwise OR of the allowed privileges is
     * OR-ed into the mask.
     * 
     * @return The bit mask for the PDF privileges set, used as the permissions of the
     * encrypted PDF document.
     */
    public int getPdfPrivilegeMask() {
        
        // With no disallowed privileges, the mask starts at 0 and holds only the allowed bits.
        // Otherwise the complement sets every other bit, including bits that are in neither set.
        // For example, disallowed bits 0b0110 and allowed bits 0b1000 give a mask with every bit
        // set except 0b0110.
        int result = _disallowedPrivileges.isEmpty() ? 0 : ~getMask(_disallowedPrivileges);
        // Allowed bits are applied last, so they win over any bit that is also disallowed.
        result = _allowedPrivileges.isEmpty() ? result : result | getMask(_allowedPrivileges);
        
        return result;
    }
    
    /**
     * Returns a bit mask for a set of Integer privileges.
     * 
     * @param argPrivileges
     *            A Set of PDF encryption privileges.
     * @return a bit mask composed by bitwise oring the integer values for a given set of
     * pdf privileges.
     */
    private int getMask(Set<Integer> argPrivileges) {
        // An empty set gives 0.
        int result = 0;
        for (Integer privilege : argPrivileges) {
            // Each element is unboxed, and the sets only ever receive boxed int values, so there
            // is no null element.
            result |= privilege;
        }
        return result;
    }
}
