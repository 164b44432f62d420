/*
 * Shows a text entry screen whose settings arrive as extras on the launching intent. It limits
 * what can be typed by character class and by EUC-KR byte length, and returns the text to the
 * caller as an activity result. onCreate binds the views, applies the extras through InitInputBox
 * only when any exist, wires the listeners, falls back to a 25-byte limit, and draws the title and
 * byte counter. The filters read m_nInputMode, the case flags and m_nMaxLength each time they run,
 * so values set later still take effect. Both buttons reply through the launching intent with
 * EVENT_TYPE and then finish the screen.
 */
package com.draroren.jlet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.draroren.spec.Define;

import java.io.UnsupportedEncodingException;

public class InputBox extends Activity {
	/**
	 * Each mode takes its own bit, so usable_mode can combine them; 0x0011 allows both Korean and
	 * English.
	 */
	private final static int INPUT_MODE_KOREAN = 0x0001;
	private final static int INPUT_MODE_ENGLISH = 0x0010;
	private final static int INPUT_MODE_NUMBER = 0x0100;
	private final static int INPUT_MODE_SPECIAL = 0x1000;

	private int m_nInputMode = 0;
	/**
	 * At most one of these is true, as SetUpperCase and SetLowerCase clear the other when setting
	 * one.
	 */
	private boolean m_bUpperCase = false;
	private boolean m_bLowerCase = false;

	private EditText m_oEditBox = null;
	private TextView m_oTitleView = null;
	private TextView m_oCountView = null;
	private Button m_obtnOK = null;
	private Button m_obtnCancel = null;
	
	/**
	 * Limit in EUC-KR bytes for the length filter and the counter. It is 0 until set, then falls
	 * back to DEFAULT_MAX_LENGTH in onCreate.
	 */
	private int m_nMaxLength = 0;
	private final int DEFAULT_MAX_LENGTH = 25;


	/**
	 * EVENT_TYPE taken from the extras and sent back in the result.
	 */
	private int m_eventType = 0;
	
	private int m_usableMode = 0;

	private boolean m_passwordMode = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        m_oEditBox   = (EditText)findViewById(R.id.myEditBox);
        m_oTitleView = (TextView)findViewById(R.id.myTitleView);
        m_oCountView = (TextView)findViewById(R.id.myCountView);
        m_obtnOK 	 = (Button)findViewById(R.id.btnOK);
        m_obtnCancel = (Button)findViewById(R.id.btnCancel);	
        
        m_oIntent = getIntent();
        if(m_oIntent == null)
        	m_oIntent = new Intent();
        
        // getExtras is null when the launcher sent no extras. In that case InitInputBox is
        // skipped, so no character or length filter is installed and the box takes any input.
        m_oExtra = m_oIntent.getExtras();
        if(m_oExtra == null)
        	m_oExtra = new Bundle();
        else
        	InitInputBox();
        
        InitListener();
        // Runs after InitInputBox, so a missing or zero max_length becomes 25 here. The length
        // filter reads the field on each edit and picks up this value.
        if(m_nMaxLength == 0)  {
        	m_nMaxLength = DEFAULT_MAX_LENGTH;
        }
        InitTitleView(m_nMaxLength);
        UpdateCharCountView();
        
    }
    
    private void InitListener() {
    	// 텍스트의 bytecount 갱신
    	m_oEditBox.addTextChangedListener(new TextWatcher()  {

    		public void afterTextChanged(Editable s) {

    		}

    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {    

    		}

    		public void onTextChanged(CharSequence s, int start, int before,  int count)
    				{
    			UpdateCharCountView();
    		}    
    	});    

    	// 확인버튼 이벤트리스너 등록
    	m_obtnOK.setOnClickListener(new View.OnClickListener()  {

    		public void onClick(View v) {

    			// keypad event is answered as keypad response
    			if (m_eventType == Define.kSMART_POST_EVT_EXECUTE_AUTOMATA) {
    					m_eventType = Define.kSMART_POST_EVT_CLOSE_AUTOMATA;
    			}

    			String strData = GetText();
    			int nLength = strData.length();

    			if (nLength > 0) {
    				
    				// The extras are written back into the launching intent, so same-named keys
    				// such as data are overwritten while the rest, like usable_mode, go back as
    				// they arrived.
    				m_oExtra.putInt("EVENT_TYPE", m_eventType);
    				m_oExtra.putString("data", strData);
    				m_oExtra.putInt("current_length", nLength);
    				m_oIntent.putExtras(m_oExtra);

    				setResult(RESULT_OK, m_oIntent);
    			}
    			else {
    				m_oExtra.putInt("EVENT_TYPE", m_eventType);
    				m_oIntent.putExtras(m_oExtra);

                    setResult(RESULT_CANCELED, m_oIntent);
    			}

    			finish();  

    		}    
    	});    

    	// 취소버튼 이벤트리스너 등록
    	m_obtnCancel.setOnClickListener(new View.OnClickListener()  {

    		public void onClick(View v) {

    			m_oExtra.putInt("EVENT_TYPE", m_eventType);
                m_oIntent.putExtras(m_oExtra);
                setResult(RESULT_CANCELED, m_oIntent);

    			finish();  
    		}    
    	});
    }
    
    /**
     * With the automata event type, the title lists every class allowed in m_usableMode in a fixed
     * order, joined by slashes and wrapped in PW( ) in password mode. For example, 0x0011 with a
     * password on the Android provider reads "PW(Korean/English)". Otherwise the title depends on
     * the exact m_nInputMode value, then on whether the limit is at most 30.
     */
    private void InitTitleView(int a_nMaxLength) {
		if (m_eventType == Define.kSMART_POST_EVT_EXECUTE_AUTOMATA) {
			String titleText = "";
			boolean needSlash = false;
	
			if( Define.SERVICE_PROVIDER == Define.SERVICE_PROVIDER_ANDROID ){
				if ( m_passwordMode ){
					titleText += "PW(";
				}
				
				if ( (m_usableMode & INPUT_MODE_KOREAN) > 0) {
					titleText += "Korean";
					needSlash = true;
				}
				if ( (m_usableMode & INPUT_MODE_ENGLISH) > 0) {
					if (needSlash) {
						titleText += "/";
					}
					titleText += "English";
					needSlash = true;
				}
				if ( (m_usableMode & INPUT_MODE_NUMBER) > 0) {
					if (needSlash) {
						titleText += "/";
					}
					titleText += "Number";
					needSlash = true;
				}
				if ( (m_usableMode & INPUT_MODE_SPECIAL) > 0) {
					if (needSlash) {
						titleText += "/";
					}
					titleText += "SpecialCharactor";
				}

				if ( m_passwordMode ){
					titleText += ")";
				}	
			}else{
				if ( m_passwordMode ){
					titleText += "패스워드(";
				}
				
				if ( (m_usableMode & INPUT_MODE_KOREAN) > 0) {
					titleText += "한글";
					needSlash = true;
				}
				if ( (m_usableMode & INPUT_MODE_ENGLISH) > 0) {
					if (needSlash) {
						titleText += "/";
					}
					titleText += "영문";
					needSlash = true;
				}
				if ( (m_usableMode & INPUT_MODE_NUMBER) > 0) {
					if (needSlash) {
						titleText += "/";
					}
					titleText += "숫자";
					needSlash = true;
				}
				if ( (m_usableMode & INPUT_MODE_SPECIAL) > 0) {
					if (needSlash) {
						titleText += "/";
					}
					titleText += "특수문자";
				}
	
				if ( m_passwordMode ){
					titleText += ")";
				}
			}
			
			
			m_oTitleView.setText(titleText);
    	}
		else if (m_nInputMode == INPUT_MODE_SPECIAL) {
			m_oTitleView.setText( "글자 입력" );
		}
		else if (m_nInputMode == INPUT_MODE_NUMBER) {
    		m_oTitleView.setText( "숫자 입력" );
    	}
    	else if (a_nMaxLength <= 30) {
    		m_oTitleView.setText( "단문 입력" );
    	}
    	else {
    		m_oTitleView.setText( "장문 입력" );
    	}
    	m_oTitleView.setGravity(Gravity.CENTER);
    }
    
    /**
     * Counts EUC-KR bytes, where ASCII takes one byte and a Hangul syllable two: "ab가" with limit
     * 25 shows "(4/24)".
     */
    private void UpdateCharCountView() {
		try{
			byte[] szTemp = m_oEditBox.getText().toString().getBytes( "EUC-KR" );
			int nLength = szTemp.length;

			String strTitle = String.format("(%d/%d)", nLength, m_nMaxLength - 1);
			m_oCountView.setText(strTitle);
			m_oCountView.setGravity(Gravity.RIGHT);
		}catch( Exception e ){
			e.printStackTrace();
		}
    }
    
    Bundle m_oExtra;
    Intent m_oIntent;

    /**
     * Reads every setting from m_oExtra, so it must run after the views are bound and m_oExtra is
     * set; missing int keys read as 0. SetMaxLength's character-count filter is replaced when
     * SetInputMode installs its own filters next, so the byte limit is the one that holds.
     */
    public void InitInputBox(){
    	m_eventType = m_oExtra.getInt ("EVENT_TYPE");
        String strData = m_oExtra.getString ("data");
        m_oEditBox.setText(strData);
        
        int nUsableMode = m_oExtra.getInt ("usable_mode");
        int nCurrentMode = m_oExtra.getInt ("current_mode");
        int nPasswordMode = m_oExtra.getInt ("password_mode");
        int nMaxLength = m_oExtra.getInt ("max_length");
        

        if ( nPasswordMode > 0 ){
        	m_passwordMode = true;
        	SetPassword( true );
        }
        
        if( nMaxLength > 0 )
        	SetMaxLength( nMaxLength );
        
        // Both case flags are passed false, so English letters of either case are accepted.
        boolean bUpperCase = false;
        boolean bLowerCase = false;

        SetInputMode(nUsableMode);
        SetUpperCase(bUpperCase);
        SetLowerCase(bLowerCase);
        SetIMEMode(nCurrentMode);
        
        // Stored last, but still before onCreate draws the title, which reads it.
        m_usableMode = nUsableMode;

    }



    /**
     * Sets only a default keyboard hint through private IME options; modes not listed leave the
     * options as they were.
     */
    public void SetIMEMode(int a_nIMEMode) {    	

    	switch (a_nIMEMode) {    	
	    	case Define.IME_MODE_KOREAN:    		
	    		m_oEditBox.setPrivateImeOptions("defaultInputmode=hangul");
	    		break;
	    	case Define.IME_MODE_ENGLISH_UPPERCASE:
	    	case Define.IME_MODE_ENGLISH_LOWERCASE:
	    		m_oEditBox.setPrivateImeOptions("defaultInputmode=english");
	    		break;
	    	case Define.IME_MODE_NUMBER:
	    		m_oEditBox.setPrivateImeOptions("defaultInputmode=numeric");
	    		break;
    	}
    	
    }

    public void SetUpperCase(boolean a_bUpperCase) {    	

    	m_bUpperCase = a_bUpperCase;

    	if(m_bUpperCase) {
    		m_bLowerCase = false;
    	}

    }    

    public void SetLowerCase(boolean a_bLowerCase) {    	

    	m_bLowerCase = a_bLowerCase;

    	if(m_bLowerCase) {
    		m_bUpperCase = false;
    	}

    }

    /**
     * The LengthFilter counts characters, not bytes, and setFilters drops any filters set before
     * it.
     */
    public void SetMaxLength(int a_nInputLength) {    	

    	m_nMaxLength = a_nInputLength;    	
    	
    	InputFilter filter = new InputFilter.LengthFilter(a_nInputLength);
        m_oEditBox.setFilters(new InputFilter[] { filter });
    }

    /**
     * Replaces the whole input type rather than adding a flag; passing false changes nothing.
     */
    public void SetMultiLine(boolean a_bMulti) {    	

    	if(a_bMulti) {
    		m_oEditBox.setInputType(InputType.TYPE_CLASS_TEXT |     InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    	}

    }



    /**
     * As with SetMultiLine, true replaces the whole input type and false leaves it unchanged.
     */
    public void SetPassword(boolean a_bPassType) {    	

    	if(a_bPassType) {
    		m_oEditBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    	}

    }



    /**
     * a_sContent must not be null, since the StringBuffer constructor rejects null. setText passes
     * the text through the box's installed filters.
     */
    public void SetText(String a_sContent) {
        StringBuffer strBuffer = new StringBuffer(a_sContent);        
        CharSequence oChar = strBuffer.subSequence(0, strBuffer.length());
		m_oEditBox.setText(oChar);
    }



    /**
     * An empty box is first set to one space, which goes through the installed filters and may be
     * refused by them. Whatever the box then holds is returned.
     */
    public String GetText() {
    	if(m_oEditBox.getText().toString().equals("")) {
    		SetText(" ");
    	}
        return m_oEditBox.getText().toString();
    }

    

    /**
     * Counts characters, not the EUC-KR bytes used by the counter and length filter: "가" gives 1
     * here and 2 there.
     */
    public int GetLength() {
    	return GetText().length();
    }

    public void SetInputMode(int a_nMode) {
    	m_nInputMode = a_nMode;
        SetInputFilter();
    }

    /**
     * Installs two filters that replace any set earlier. Android applies them in order, so the
     * character filter sees each insertion first.
     */
    private void SetInputFilter() {  
        // 입력가능한 문자만 필터링 하도록 한다.
    	InputFilter oCharTypeFilter = new InputFilter() 
        {            
        	// Rejects the whole insertion when any one character fails IsConfigMode, so pasting
        	// "ab1" in English-only mode inserts nothing. Returning null keeps the insertion as
        	// typed.
        	public CharSequence filter(CharSequence a_oSource, int a_nStartOffset, int a_nEndOffset,              
        			Spanned dest, int dstart, int dend) {                
        		for (int i = a_nStartOffset; i < a_nEndOffset; i++) 
        		{                    
        			if(!IsConfigMode(a_oSource.charAt(i)))
        			{        
        				return "";                
        			}            
        		}                      
        		return null;            
        	}        
        };
        
        // EUC-KR 바이트 수가 최대 길이에 도달하면 입력을 막는다.
        InputFilter oLengthFilter = new InputFilter() 
        {            
        	// Another example: with limit 10 and 8 ASCII bytes in the box, pasting "가나" (4 bytes)
        	// is cut back to "가", which makes exactly 10. Returning null keeps the whole insert.
        	public CharSequence filter(CharSequence source, int start, int end,              
        			Spanned dest, int dstart, int dend) {    
            	CharSequence result = null;
            	if(m_nMaxLength > 0 ){
            		try{
                		// This measures the text as the edit would leave it and keeps only as much of
                		// the insert as fits. With max 10 and 9 bytes, a 2-byte syllable is refused.
                		int nKeep = end;
                		while ( nKeep > start && (dest.subSequence(0, dstart).toString() + source.subSequence(start, nKeep)
                				+ dest.subSequence(dend, dest.length())).getBytes( "EUC-KR" ).length > m_nMaxLength )
                			nKeep--;
                		if ( nKeep < end )
                			result = source.subSequence(start, nKeep);
            		}catch( UnsupportedEncodingException e ){
            			e.printStackTrace();
            		}
            	}
        		return result;            
        	}        
        };

        m_oEditBox.setFilters(new InputFilter[] {oCharTypeFilter, oLengthFilter});
    }

	/**
	 * Accepts the character if any class enabled in m_nInputMode accepts it, checked in the order
	 * English, Korean, number, special. With mode 0x1001, '가' and '!' pass but 'a' fails.
	 */
	private boolean IsConfigMode(char a_cTarget) {   

		boolean bChecked = false;

		if((m_nInputMode & INPUT_MODE_ENGLISH) > 0) {
			// The only letters at or below 'z' are ASCII A to Z and a to z. A case flag then
			// narrows them to that one case.
			bChecked = Character.isLetter(a_cTarget) 
    		&& a_cTarget <= 'z' ? true : false;

    		if(bChecked) {
        		if(m_bUpperCase) {
        			bChecked = Character.isUpperCase(a_cTarget);
        			if(!bChecked) {
        				return false;
        			}
        		}
        		else if(m_bLowerCase) {
        			bChecked = Character.isLowerCase(a_cTarget);
        			if(!bChecked) {
        				return false;
        			}
        		}
    		}

			if(bChecked) {  				 
    			return true;    		
    		}

		}
		// 비트연산으로 체크..

		if((m_nInputMode & INPUT_MODE_KOREAN) > 0) {
			int targetCharacter = a_cTarget;


			// The two ranges are the Unicode Hangul compatibility jamo block and the precomposed
			// Hangul syllable block.
			bChecked = ((targetCharacter >= 12593 && targetCharacter <= 12643) 
    			|| (targetCharacter >=44032 && targetCharacter <=55203)
    			|| (targetCharacter == 4510)
    			|| (targetCharacter == 4514)
	    		) ? true : false;

			if(bChecked) {  
				return true;    		
			}
        }


        if( (m_nInputMode & INPUT_MODE_NUMBER) > 0) {   

        	// Character.isDigit also accepts digits from other scripts, not only 0 to 9.
        	bChecked = Character.isDigit(a_cTarget) ? true : false;

    		if(bChecked) {  	
    			return true;    		
    		}
        }

        if( (m_nInputMode & INPUT_MODE_SPECIAL) > 0) {

        	int nTarget = a_cTarget;

        	// Special means anything that is not an ASCII digit or letter and lies below 12592.
        	// Space, punctuation and accented Latin letters such as é pass, while Hangul does not.
        	bChecked = ((nTarget >= 48 && nTarget <= 57) // 일반숫자 
        	|| (nTarget >= 65 && nTarget <= 90) // 영어대문자
        	|| (nTarget >= 97 && nTarget <= 122) // 영어소문자
        	|| (nTarget >= 12592)) ? false : true; // 한글

        	if(bChecked) {  	
	    		return true;    		
	    	}
        	
         }
        return false;      
	}
}
