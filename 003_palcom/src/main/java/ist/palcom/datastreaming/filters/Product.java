package ist.palcom.datastreaming.filters;

/**
 * A class used to provide information to the QualityManager
 * about a possible stream or product that an application can provide.
 * 
 *
 */
public class Product {
    private String description; //the Description of the Product
    private String contentType; //the contentType of the Product
    private int width; //the width of the Product, if it is an image
    private int height; //the height of the Product, if it is an image
    
    public Product(String description, String contentType, int width, int height){
        this.description = description;
        this.contentType = contentType;
        this.width = width;
        this.height = height;
    }
    
    public String getDescription(){
        return description;
    }
    
    public String getContentType(){
        return contentType;
    }
    
    public int getWidth(){ 
        return width;
    }
    
    public int getHeight(){
        return height;
    }
}
