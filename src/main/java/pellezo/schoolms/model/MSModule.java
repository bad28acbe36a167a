/*
 * Identifies a module by its id and name. Equality and hashing are based on exactly that pair, so
 * instances behave consistently as map keys and set members.
 */
package pellezo.schoolms.model;

import pellezo.schoolms.model.evaluation.MSClassWithEvaluations;

import java.util.List;
import java.util.Objects;

public class MSModule extends MSObject{

	String id_module;
	String module;
	/**
	 * The constructor does not set this list, so it stays null on instances built that way.
	 */
	List<MSClassWithEvaluations> classes;
	
	public MSModule(String id_module, String module) 
	{
		super();
		this.id_module = id_module;
		this.module = module;
	}
	
	public String getId_module() {
		return id_module;
	}
	public void setId_module(String id_module) {
		this.id_module = id_module;
	}
	public String getModule() {
		return module;
	}
	public void setModule(String module) {
		this.module = module;
	}
	
	public List<MSClassWithEvaluations> getClasses() {
		return classes;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof MSModule)
		{
			MSModule m = (MSModule)o;
			
			// Both fields must match: the same id with a different name is unequal. This agrees
			// with hashCode, which hashes the same two values.
			if(id_module.equals(m.getId_module()) && module.equals(m.getModule()))
				return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		
		return Objects.hash(getId_module(), getModule());
	}
}
