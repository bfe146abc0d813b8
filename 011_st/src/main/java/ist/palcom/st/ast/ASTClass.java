/*
 * Collects a parsed class definition, keeping the instance side and the class side in separate
 * lists of field symbols, field names, methods and meta-info, and serves it through
 * ISerializableClass. Creating an ASTClass passes it to ASTVariable.set_current_class before any
 * field or method is added. compileMethods drives the methods through three passes in order: field
 * binding, block inlining, then compilation with fileNameNumber. Each pass covers every method on
 * both sides before the next one starts. The getInstanceSide and getClassSide views read the lists
 * when asked, so they reflect members added after the view was created.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableClass;
import ist.palcom.bytecode.ISerializableInvokable;
import ist.palcom.bytecode.ISerializableMetaInfo;
import ist.palcom.bytecode.ISerializableSide;
import ist.palcom.bytecode.MetaInfoItem;

import java.util.ArrayList;
import java.util.List;

public class ASTClass extends ASTNode implements ISerializableClass {
	/**
	 * add_instance_field appends to this list and to the name list below together, so both always
	 * have equal length; the class-side pair works the same way.
	 */
	private List<ASTSymbol>			   instance_fields;
	private List<ASTInvokable>		instance_methods;
	private List<String>			   instance_field_strings;
	private List<ISerializableMetaInfo> instance_meta_info;

	private List<ASTSymbol>			 class_fields;
	private List<ASTInvokable>		 class_methods;
	private List<String>			 class_field_strings;
	private List<ISerializableMetaInfo> class_meta_info;

	private String name;
	private String super_name;
	private String super_component_name;
	
	private ASTAnnotation annotation;
	
	/**
	 * Stays 0 unless setFileNameNumber is called before compileMethods.
	 */
	private int fileNameNumber;
	
	public ASTClass() {
		// Happens on every construction, so the most recently created ASTClass is the one passed.
		ASTVariable.set_current_class(this);
		instance_fields		 = new ArrayList<ASTSymbol>();
		instance_field_strings = new ArrayList<String>();
		instance_methods	   = new ArrayList<ASTInvokable>();
		instance_meta_info	 = new ArrayList<ISerializableMetaInfo>();
		
		class_fields		   = new ArrayList<ASTSymbol>();
		class_field_strings	= new ArrayList<String>();
		class_methods		  = new ArrayList<ASTInvokable>();
		class_meta_info		= new ArrayList<ISerializableMetaInfo>();
	}
	
	public void setAnnotation(ASTAnnotation annotation) {
		this.annotation = annotation;
	}
	
	public ASTAnnotation getAnnotation() {
		return this.annotation;
	}
	
	public void setFileNameNumber(int fileNameNumber) {
		this.fileNameNumber = fileNameNumber;
	}
	
	public void set_names(String name, String super_name, String super_component_name) {
		this.name = name;
		this.super_name = super_name;
		this.super_component_name = super_component_name;
	}
	
	public void add_instance_field(ASTVariable variable) {
		instance_fields.add(variable.as_symbol());
		instance_field_strings.add(variable.get_name());
	}
	
	public void add_instance_meta_info(String name, String value) {
		instance_meta_info.add(new MetaInfoItem(name, value));			
	}
	
	public void add_instance_invokable(ASTInvokable invokable) {
		instance_methods.add(invokable);
	}
	
	public void add_class_field(ASTVariable variable) {
		class_fields.add(variable.as_symbol());
		class_field_strings.add(variable.get_name());
	}
	
	public void add_class_meta_info(String name, String value) {
		class_meta_info.add(new MetaInfoItem(name, value));
	}
	
	public void add_class_invokable(ASTInvokable invokable) {
		class_methods.add(invokable);
	}
	
	
	
	public void compileMethods() {
		for (ASTInvokable invokable: instance_methods)
			invokable.setFields(instance_fields, null);
		for (ASTInvokable invokable: class_methods)
			invokable.setFields(class_fields, null);

		for (ASTInvokable invokable: instance_methods)
			invokable.inlineBlocks();
		for (ASTInvokable invokable: class_methods)
			invokable.inlineBlocks();

		for (ASTInvokable invokable: instance_methods)
			invokable.compile(fileNameNumber);
		for (ASTInvokable invokable: class_methods)
			invokable.compile(fileNameNumber);		
	}
	
	

	// This is what makes the ISerializableClass 
	// different from the ASTClass
	
	public String getName() {
		return name;
	}

	public String getNameOfSuperclass() {
		if (super_component_name == null) 
			return super_name;
		// A component-qualified superclass is joined with a colon: component "lib" and name "Base"
		// give "lib:Base". With no component, the bare name is returned.
		return super_component_name + ":" + super_name;
	}
	
	public ISerializableSide getInstanceSide() {
		// Each call builds a new view, and each getter call copies the current list into a new
		// array.
		return new ISerializableSide() {
			public ISerializableInvokable [] getInvokables() { 
				return instance_methods.toArray(new ISerializableInvokable [instance_methods.size()]);
			}
			public String [] getFields() {
				// The array is sized from the symbol list, which has the same length as the name
				// list.
				return instance_field_strings.toArray(new String [instance_fields.size()]);
			}
			public ISerializableMetaInfo [] getMetaInfo() {
				// A zero-length array lets toArray allocate one of the right size.
				return instance_meta_info.toArray(new ISerializableMetaInfo [0]);
			}
		};
	}
	
	public ISerializableSide getClassSide() {
		return new ISerializableSide() {
			public ISerializableInvokable [] getInvokables() { 
				return class_methods.toArray(new ISerializableInvokable [class_methods.size()]);
			}
			public String [] getFields() {
				return class_field_strings.toArray(new String [class_fields.size()]);
			}
			public ISerializableMetaInfo [] getMetaInfo() {
				return class_meta_info.toArray(new ISerializableMetaInfo [0]);
			}
			
		};
	}

	

}
