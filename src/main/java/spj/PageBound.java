package spj;

class PageBound{
	double ll,lt,lr,lb;
	double rl,rt,rr,rb;
	int lastpw,lastph;
}
